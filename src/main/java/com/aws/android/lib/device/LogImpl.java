/*
 * Provides the process-wide logger and an error-report mailer. getLog returns one lazily created
 * instance whose threshold filters debug, info, error and fatal messages. Each accepted message
 * goes to the Android log under the label from setLogLabel and, after enableFileLog(true), also to
 * rotating files through java.util.logging. Until setLogLabel is called every message is dropped,
 * and the label should be set before enableFileLog because it names the file logger. emailLog runs
 * CollectLogTask, which shows a progress dialog, builds a report with app and device headers and
 * hands it to an email chooser.
 */
package com.aws.android.lib.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.aws.android.lib.AppType;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.manager.prefs.PreferencesManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogImpl implements Log
{
	
	/**
	 * Follows AsyncTask order: the dialog appears on the UI thread, the report body is built in
	 * the background, then it is trimmed, headed and sent back on the UI thread.
	 */
	public class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder>
	{
		/**
		 * Cap, in characters, on the report body before any header lines are added.
		 */
		final int MAX_LOG_MESSAGE_LENGTH = 100000;

		public final String LINE_SEPARATOR = System.getProperty( "line.separator" );
		private String mAdditonalInfo;
		
		@Override
		protected void onPreExecute()
		{
			showProgressDialog("Creating Error Report");
		}
		
		@Override
		protected StringBuilder doInBackground(ArrayList<String>... params)
		{
			StringBuilder log = new StringBuilder();
						
			log.append( "Please tell us about your experience here." );			
			
			return log;
		}

		@Override
		protected void onPostExecute(StringBuilder log)
		{
			if(log != null && log.length()>0)
			{
				// Keeps only the last MAX_LOG_MESSAGE_LENGTH characters: a 100050-character body
				// loses its first 50, while a shorter body is kept whole.
				int keepOffset = Math.max( log.length( ) - MAX_LOG_MESSAGE_LENGTH, 0 );
				if (keepOffset > 0)
				{
					log.delete(0, keepOffset);
				}
				
				// Each insert goes to index 0, so the header is built bottom to top. The finished
				// text reads App, App Version, Device and OS Version lines, each followed by a
				// blank line, then the additional info if set, then the body.
				if(mAdditonalInfo != null)
				{
					log.insert(0, LINE_SEPARATOR);		
					log.insert(0, mAdditonalInfo);
				}
				log.insert(0, LINE_SEPARATOR);		
				log.insert(0, LINE_SEPARATOR);					
				
				log.insert(0, "OS Version: " + Build.VERSION.RELEASE + "-" + Build.ID);				
				log.insert(0, LINE_SEPARATOR);
				log.insert(0, LINE_SEPARATOR);
				log.insert(0, "Device: " + Build.MODEL );
				log.insert(0, LINE_SEPARATOR);
				log.insert(0, LINE_SEPARATOR);				
				log.insert(0, "App Version: " + Util.getAppVersionString(AndroidContext.getApplicationContext()));
				log.insert(0, LINE_SEPARATOR);
				log.insert(0, LINE_SEPARATOR);	
							
				if(AppType.isLlb(AndroidContext.getApplicationContext()))
					log.insert(0, "App: "+Util.getFeedbackApp(AndroidContext.getApplicationContext()));
				else 
					log.insert(0, "App: "+Util.getAppName(AndroidContext.getApplicationContext()));
				
				// Fallback recipient and subject, replaced by the Command's feedback keys when
				// DataManager has one; the tablet keys win when the screen factor exceeds 1.0.
				String emailAddress = "feedback@app.example";
				String emailSubject = "WeatherBug Error Report";
				Command command = DataManager.getManager().getCommand();
				if (command != null)
				{
					emailAddress = command.get("FeedbackPhoneLink");
					emailSubject = command.get("FeedbackPhoneSubject");

					if (PreferencesManager.getScreenFactor() > 1.0)
					{
						emailAddress = command.get("FeedbackTabletLink");
						emailSubject = command.get("FeedbackTabletSubject");
					}
				}
				
				// The first two device checks replace the subject outright, while the tablet and
				// phone checks append to it; at most one branch applies.
				if (DeviceInfo.isKindle()){
					emailSubject = "WeatherBug Support for Kindle";
				}else if(DeviceInfo.isNook()) {
					emailSubject = "WeatherBug Support for Nook";
				}else if(DeviceInfo.isTablet(AndroidContext.getApplicationContext())){
					emailSubject = emailSubject + "Google Tablet";
				}else if(DeviceInfo.isPhone(AndroidContext.getApplicationContext())){
					emailSubject = emailSubject + "Google Phone";
				}

				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, log.toString());

				//need this to prompts email client only
				emailIntent.setType("message/rfc822");
				// Launched from the context stored by emailLog; the dialog is dismissed only after
				// the chooser starts.
				activityContext.startActivity(Intent.createChooser(emailIntent, "Choose Email"));

				dismissProgressDialog();
			}else
			{
				dismissProgressDialog();
			}
		}
		
	}
	
	/**
	 * Set on every emailLog call and used for both the dialog and the chooser, so it must be a
	 * context that can show windows, such as an activity.
	 */
	private  Context activityContext;


	private ProgressDialog mProgressDialog;
	
	/**
	 * Stores the context, then starts a new task each time, since an AsyncTask instance can run
	 * only once.
	 */
	public void emailLog(Context context)
	{				
		activityContext = context;
		ArrayList<String> files = new ArrayList<String>();		
		CollectLogTask zipTask = new CollectLogTask();		
		zipTask.execute(files);		
	}


	/**
	 * Overwrites any earlier dialog reference. Cancelling only closes the dialog, because the
	 * cancel listener does nothing and the task keeps running.
	 */
	void showProgressDialog(String title)
	{

		mProgressDialog = new ProgressDialog(activityContext);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(title);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
	}

	/**
	 * Clears the reference only when the dialog is still showing.
	 */
	void dismissProgressDialog() {
		if ( mProgressDialog != null  &&  mProgressDialog.isShowing () )
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}		
	   
	/**
	 * Starting threshold: at ERROR, debug and info messages are dropped until setLogLevel lowers
	 * it.
	 */
	private static int DEFAULT_LOG_LEVEL = Log.ERROR;
	/**
	 * Per-file size limit given to FileHandler, which rotates across 100 such files.
	 */
	private static int MAX_LOG_FILE_SIZE = 1024 * 1024 * 50; //50 MB
	private static String processLabel;
	public static boolean DEFAULT_DEBUG_TO_LOG = false;
	/**
	 * A message is emitted only when logLevel <= its own level. For example, ERROR (2) passes
	 * error and fatal, and NONE (4) is above every message level, so it silences all output.
	 */
	private int logLevel;	
	private boolean logtoFile = false;
	private FileHandler handler;
	private String logPath;
	private Logger logger;
	
	//---------------------------------------------------------------------------------------------------
	private LogImpl()
	{
		initLogLevel();
	}
 
  public void initLogLevel()
  {
      setLogLevel(DEFAULT_LOG_LEVEL);
  }

  //---------------------------------------------------------------------------------------------------  
  private static final class LogImplHolder
  {
	  /**
	   * Built on the first getLog call through the holder class, so creation is lazy and happens
	   * once under class-initialization rules.
	   */
	  private static final LogImpl instance = new LogImpl();
  }
  
  //---------------------------------------------------------------------------------------------------
  public static Log getLog()
  {
	  return LogImplHolder.instance;
  }
  
  /**
   * Tag for Android log lines and suffix of the file logger's name; while it is null every message
   * is discarded.
   */
  public static void setLogLabel(String label)
  {
	  processLabel = label;  
  }
  
//---------------------------------------------------------------------------------------------------  
	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}

	//---------------------------------------------------------------------------------------------------	
	public void debug(String log)
	{
		  if( logLevel <= DEBUG )
		  {	
		      if( log!=null && processLabel != null )
		      {
		    	  android.util.Log.d(processLabel, log);
		    	  logToFile(DEBUG, log);
		      }
		  }
	}
	
	//---------------------------------------------------------------------------------------------------	
	public void error(String
			log)
	{
	  // A failure in the Android log call is printed and does not stop the file write.
	  if( logLevel <= ERROR )
	  {
		  if( log!=null && processLabel != null )
		  {
			  try
			  {
				  android.util.Log.e(processLabel, log);
			  }
			  catch(Exception e)
			  {
				  e.printStackTrace();
			  }
		  
			  logToFile(ERROR, log);
		  }
	  }
	}	
	
	//---------------------------------------------------------------------------------------------------	
	public void fatal(String log)
	{
	  if( logLevel <= FATAL )
	  {
		  if( log!=null && processLabel != null )
		  {
			  android.util.Log.e(processLabel, log);
			  logToFile(FATAL, log);
		  }
	  }
	}
	
	//---------------------------------------------------------------------------------------------------	
	public void info(String log)
	{
	  if( logLevel <= INFO )
	  {
		  if( log!=null && processLabel != null )
		  {
			  android.util.Log.i(processLabel, log);
			  logToFile(INFO, log);
		  }
	  }
	}
	
  /**
   * The files the file log has written since it was enabled, newest first (FileHandler names its
   * generations log.txt.0, log.txt.1, and so on). Null while the file log has not been enabled.
   */
  public String[] getCurrentLogFile() {
	  if (logPath == null) {
		  return null;
	  }
	  ArrayList<String> files = new ArrayList<String>();
	  // Stops at the first missing generation, so a gap ends the list.
	  for (int i = 0; new File(logPath + "." + i).exists(); i++) {
		  files.add(logPath + "." + i);
	  }
	  return files.toArray(new String[files.size()]);
  }
  
  
  public void enableFileLog(boolean enable)
  {
	// The flag is set before setup. If setup fails, handler and logger are nulled, so logToFile
	// writes nothing. Any existing handler is detached from the logger and closed first.
	logtoFile = enable;  
	if(handler != null)
	{
		if(logger != null)
		{
			logger.removeHandler(handler);
		}
		handler.close();
		handler = null;
	}
	
	try
	{
		// Disabling only closes the handler above; logPath stays set, so getCurrentLogFile still
		// lists the files already written.
		if(enable)
		{
			// The path is rebuilt on every enable: external storage when its directory exists,
			// otherwise a fixed file under the app's internal data directory.
			logPath = null;
			File sdCard = Environment.getExternalStorageDirectory();
			if(sdCard.exists()) // SD Card is mounted or not.
			{
				logPath = sdCard.getPath()+"/weatherbug";			
				File logFolder = new File(logPath);
				if(!logFolder.exists())
				{
					logFolder.mkdir();
				}
				
				logPath += "/log.txt";
				
			}else // internal
			{
				logPath = "/data/data/com.aws.android/files/log.txt";
			}
			
			// Allows up to 100 files of MAX_LOG_FILE_SIZE bytes each; FileHandler appends a
			// generation number to the path and rotates when the limit is reached.
			handler =  new FileHandler(logPath, MAX_LOG_FILE_SIZE, 100);
			handler.setFormatter(new Formatter() {
	    	
	            @Override
	            public String format(LogRecord log) {
	            	Date datetime = new Date(log.getMillis());
	                String date = DateFormat.getDateInstance(DateFormat.SHORT).format(datetime);
	                String time = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(datetime);
	                // Each record becomes one line: short date, medium time, a dash, the message,
	                // then CRLF.
	                return date + " " + time + " - " + log.getMessage() + "\r\n";
	            }
	        });
	        // Logger.getLogger returns the same instance for the same name, so re-enabling reuses
	        // it after the old handler was removed above. A null processLabel makes the name end
	        // in "null".
	        logger = Logger.getLogger("com.aws.android." + processLabel);
	        logger.setLevel(Level.ALL);
	        logger.addHandler(handler);
		}	
	}
	catch(IOException e)
	{
		handler = null;
		logger = null;
		   
		// logtoFile is already true here but handler is null, so this message reaches only the
		// Android log.
		error("LogImpl - enableFileLog Exception" + e.getMessage());
	}

  }
	
  /**
   * Runs only after the level and label checks pass. DEBUG and unknown levels map to Level.ALL,
   * INFO to INFO, and ERROR and FATAL to SEVERE; the logger's ALL level lets every record through
   * to the handler.
   */
  private void logToFile(int logLevel, String logMsg){
	  if(logtoFile){
		  if(handler != null && logger != null){
			  LogRecord record;				
			  switch(logLevel){
			  case Log.DEBUG:					
				  record = new LogRecord(Level.ALL, logMsg);
				  logger.log(record);
				  break;
			  case Log.INFO:					
				  record = new LogRecord(Level.INFO, logMsg);
				  logger.log(record);
				  break;
			  case Log.ERROR:
			  case Log.FATAL:
				  record = new LogRecord(Level.SEVERE, logMsg);
				  logger.log(record);
				  break;
			  default:
				  record = new LogRecord(Level.ALL, logMsg);
				  logger.log(record);
				  break;					
			  }
		  }
	  }		
  }
  
}
