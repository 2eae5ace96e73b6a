/*
 * Contract for a command with a priority and a user name.
 */
package com.aws.android.lib.device;

/** Command interface. */
public interface CommandInterface
{
    public int getPriority();


    public String getUserName();
}
