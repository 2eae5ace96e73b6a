package com.aws.android.lib.device;

/** Command class. */
public class Command implements CommandInterface
{
    /**
     * Both fields are set only in the constructor and never change afterward.
     */
    private final String userName;
    private final int priority;

    /**
     * Constructor.
     * @param userName name of the user
     * @param priority priority of the command
     */
    public Command(final String userName, final int priority)
    {
        this.userName = userName;
        this.priority = priority;
    }

    public int getPriority()
    {
        return this.priority;
    }

    public String getUserName()
    {
        return this.userName;
    }
}
