/*
 * Lazily created single DeviceInterface that returns fixed values: battery status 0 and an empty
 * phone number.
 */
package com.aws.android.lib.device;

public class DeviceImpl extends DeviceInterface
{
	private static DeviceImpl instance;
	
	private DeviceImpl()
	{		
	}
	
	public static DeviceInterface get()
	{
		if (DeviceImpl.instance == null)
		{
			DeviceImpl.instance = new DeviceImpl();
		}
		
		return DeviceImpl.instance;
	}
	
	public int getBatteryStatus()
	{
		return 0;
	}

	
	public String getPhoneNumber()
	{
		return "";
	}
}
