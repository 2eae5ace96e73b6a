package com.aws.android.lib.device;

/**
 * Base for device access: subclasses supply the phone number and battery status. setObject ignores
 * its input, and getObject returns null unless a subclass overrides them.
 */
public abstract class DeviceInterface
{
	public DeviceInterface()
	{
	}
	
	public abstract String getPhoneNumber();
	
	public abstract int getBatteryStatus();
	
	public void setObject(final long id, final Object o)
	{
	}
	
	public Object getObject(final long id)
	{
        return null;
	}
}
