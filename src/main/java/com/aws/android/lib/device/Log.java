/*
 * Declares the logging contract: five ordered severity levels from DEBUG 0 to NONE 4, a settable
 * threshold, one method per severity, and controls for file logging and its files.
 */
package com.aws.android.lib.device;

public interface Log
{
  public static final int DEBUG = 0;
  public static final int INFO = 1;
  public static final int ERROR = 2;
  public static final int FATAL = 3;
  public static final int NONE = 4;
  
//---------------------------------------------------------------------------------------------------  
	public void setLogLevel(int logLevel);
	public void debug(String log);
	public void info(String log);
	public void error(String log);
	public void fatal(String log);
	void enableFileLog(boolean enable);
	public String[]  getCurrentLogFile();
}
