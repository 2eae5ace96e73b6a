package com.aws.android.lib.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.DeviceImpl;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.data.WeatherRequest;
import com.aws.android.lib.request.requests.CommandRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The RequestManager class is primarily responsible for running requests as
 * they are received. It acts as the event manager for ALL requests.
 * 
 **/
public class RequestManager  {
	
	private Cache cache;
	public static final long CACHE_ID = -2254232542041503732l;
	int threadPoolSize = 2;
	int maxThreadPoolSize = 2;
	long keepAliveTime = 10;
	Object requestQueueLock = new Object();
	private HttpTileThreadPool tileThreadPool = null;
	private final static boolean TILES_POOL_USED = false;
	public ArrayBlockingQueue<Runnable> tileThreadQueue;

	Object postProcessorLock = new Object();

	ReentrantLock lock = new ReentrantLock();

	public static int THREAD_POOL_KEEPERS = 40;

	public RequestManager() {
		getCache();
		init();
	}

	public final Cache getCache() {
		try {
			// The Cache is shared through DeviceImpl under CACHE_ID, so every RequestManager uses
			// the same instance. A failed lookup is ignored and leads to creating a new one below.
			cache = (Cache) DeviceImpl.get().getObject(CACHE_ID);
		} catch (Exception e) {
		}

		try {
			if (cache == null) {
				// A new Cache is registered under CACHE_ID at once, so later instances reuse it
				// instead of creating their own.
				cache = new Cache();
				DeviceImpl.get().setObject(CACHE_ID, cache);
			}
		} catch (Exception e) {
		}

		return cache;
	}

	public final Cache obtainCache() {
		if (null == cache)
			getCache();
		return cache;
	}

	public void clearCache(Object[] except) {
		LogImpl.getLog().debug("RequestManager - clearCache");
		cache.clear(except);
	}

	public long getCacheTime(Data d) {
		if (cache != null)
			return cache.getTime(d);
		// -1 means there is no cache, not a time.
		return -1;
	}

	public void setBusyIdleListener(BusyIdleListener bi) {
		busyIdleNotifier.setBusyIdleListner(bi);
	}

	private void init() {
	}

	public void onDestroy() {
	}

	private LinkedList<Request> requestQueue = new LinkedList<Request>();;

	private BusyIdleNotifier busyIdleNotifier = new BusyIdleNotifier();

	private ExecutorService executor = Executors.newFixedThreadPool(4);

	private Command command = null;

	public Command getCommand() {

		return command;
	}

	/**
	 * Returns the command and implicitly aysnch downloads a new command if the
	 * current command is not valid.
	 */
	public Command getUpdatedCommand() {
		// A missing or invalid command clears the data cache and the photo cache before the new
		// command is downloaded. The download runs asynchronously, so this call still returns the
		// old command, or null.
		if ((command == null) || !command.isValid()) {
			try {
				clearCache();
				DataManager.getManager().getApp()
						.sendEvent(EventType.CLEAR_PHOTO_CACHE);
				updateCommand();
			} catch (Exception e) {
			}
		}
		return command;
	}

	public void forceUpdateCommand() throws Exception {
		updateCommand();
	}

	/**
	 * Provides a way to set the command directly.
	 */
	public void setCommand(Command c) {
		command = c;
	}

	private void updateCommand() throws Exception {
		LogImpl.getLog().error("---> updateCommand");

		// The flag is set before the download thread starts, so addRequest does not start a second
		// download while this one runs.
		synchronized (lock) {
			isCommandUpdating = true;
		}
		try {

			// The download runs on its own thread, not on the executor. Only a failure to create
			// or start the thread reaches the caller.
			Thread t = new Thread(new DownloadCommandTask());
			t.start();

		} catch (Exception e) {
			LogImpl.getLog()
					.error("Error running request - setting error and complete");
			e.printStackTrace();

			throw e;
		}
		LogImpl.getLog().error("command request is executed, command is set");
	}

	private class DownloadCommandTask implements Runnable {
		@Override
		public void run() {
			try {
				if (commandRequest == null) {
					AndroidCommand.makeCommandRequest(AndroidContext
							.getApplicationContext());
				}
				commandRequest.execute(null, cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new command is adopted only when AndroidCommand.lastCommand is set and command
			// data exists; otherwise the previous command stays. With no command at all, an Error
			// ends this thread and the queued requests stay queued.
			if (AndroidCommand.lastCommand
					&& commandRequest.getCommandData() != null) {
				command = commandRequest.getCommandData();
			} else if (command == null) {
				isCommandUpdating = false;
				throw new Error();
			}

			isCommandUpdating = false;

			// run the requests received while updating the command
			if (command != null) {
				Request req = null;
				synchronized (requestQueueLock) {
					req = requestQueue.poll();
				}
				while (null != req) {
					addRequest(req);
					synchronized (requestQueueLock) {
						req = requestQueue.poll();
					}
				}
			}

		}
	}

	private boolean isCommandUpdating = false;

	public void setupCommandConfig(Context context) {

		// create the command
		try {
			// Only the exact string "YES" selects the previously parsed config. Anything else,
			// including null, uses the default command.
			Object rc = PreferencesManager.getManager().getObject("RemoteConfig");
			//check the first 'start-with' flag
			if(!"YES".equals(rc))
			{
				//if not, create the default command
				setCommand(AndroidCommand.getDefaultCommand(context));
			}
			else
			{
				// use the previously parsed config file
				setCommand(AndroidCommand.getPreviouslyParsedCommand(context));
			}
		} catch (Exception e) {
			LogImpl.getLog().error(
					"Default config creation failed - exception!!!!");
			e.printStackTrace();
		}
		// Setup commandRequest
		AndroidCommand.makeCommandRequest(context);

		// The Handler binds to the calling thread's Looper, so this must run on a Looper thread.
		// The first refresh check runs 8000 ms (8 s) later on that thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					getUpdatedCommand();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 8000);
	}

	private CommandRequest commandRequest;

	/**
	 * Returns whether a command request has been set.
	 */
	public boolean hasCommandRequest() {
		return commandRequest != null;
	}

	public void setCommandRequest(CommandRequest cr) {
		synchronized (lock) {
			commandRequest = cr;
		}
	}

	public CommandRequest getCommandRequest() {
		return commandRequest;
	}

	/**
	 * Adds a new request to the processor and runs the {@link Request} if it is
	 * able. If it is unable (for instance, if the command hasn't been updated
	 * yet), it will queue the request to the list to be hit again.
	 * 
	 * @param newRequest
	 */
	public void addRequest(final Request newRequest) {
		synchronized (lock) {

			// If the command isn't initialized, then queue the request and
			// update the command
			if (command == null) {
				synchronized (requestQueueLock) {
					requestQueue.add(newRequest);
					// The queue is capped at 10 entries. An 11th request evicts the oldest one,
					// which is then never run or completed.
					if (requestQueue.size() > 10) {
						requestQueue.poll();
					}
				}
				LogImpl.getLog().debug("Running command update Request");
				try {
					
					{
						// Only one command download is started, however many requests arrive while
						// command is null.
						if(!isCommandUpdating)
							updateCommand();
					}
					
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {

				LogImpl.getLog().debug("Running Request");

				try {
					executor.execute(new RequestRunner(newRequest));

				} catch (RejectedExecutionException e) {
					LogImpl.getLog().error(
							"Error running request - setting error and complete");
					e.printStackTrace();

					// A rejected request is still completed, with an error, so its listener is
					// always called back.
					newRequest.setError(e.getMessage());
					newRequest.requestComplete();
				}
			}
		}
	}

	/**
	 * Clears the locations cache
	 */
	public void clearMyLocationsCache() {
		Vector<Location> locationKeysToDelete = new Vector<Location>();
		Location tmpLocation = null;
		Object tmpObject = null;
		// get all the data
		Enumeration cacheKeys = cache.getKeys();
		// purge
		while (cacheKeys.hasMoreElements()) {
			tmpObject = null;
			try {
				tmpObject = cacheKeys.nextElement();
			} catch (Exception e) {
			}
			if (tmpObject != null && tmpObject instanceof Location) {
				tmpLocation = (Location) tmpObject;
				// Only Location keys with a negative id are removed. They are collected first and
				// removed after the enumeration, so the cache is not changed while its keys are
				// being walked.
				if (tmpLocation.getId() < 0) {
					locationKeysToDelete.add(tmpLocation);
				}
			}
		}
		// delete tagged locations
		for (int i = 0; i < locationKeysToDelete.size(); i++) {
			cache.remove(locationKeysToDelete.get(i));
		}

		locationKeysToDelete.clear();
	}

	/**
	 * Clears the entire cache
	 */
	public void clearCache() {
		cache.clear();
	}

	/**
	 * A bit of an overkill approach to determining whether our async queue is
	 * empty our not. We'll achieve this by means of an outstanding request
	 * count value stored in this notifier.
	 * 
	 */

	private class BusyIdleNotifier {

		private BusyIdleListener listener;
		private int outstandingRequests = 0;

		public void setBusyIdleListner(BusyIdleListener bi) {
			this.listener = bi;
		}

		public void onBusy(Request request) {
			if (request.getNotifyBusyidle()) {
				synchronized (this) {
					// The listener hears onBusy only on the 0→1 transition and onIdle only on the
					// 1→0 transition. Only requests with getNotifyBusyidle() set are counted, and
					// both methods check it the same way, so the count stays balanced.
					if (listener != null && outstandingRequests == 0) {
						listener.onBusy();
					}
					outstandingRequests++;
					LogImpl.getLog().debug(
							"BUSYIdle: outstandingRequests="
									+ outstandingRequests);
				}
			}
		}

		public void onIdle(Request request) {
			if (request.getNotifyBusyidle()) {
				synchronized (this) {
					if (listener != null && outstandingRequests == 1) {
						listener.onIdle();
					}
					outstandingRequests--;
					LogImpl.getLog().debug(
							"BusyIDLE: outstandingRequests="
									+ outstandingRequests);
				}
			}
		}
	}

	/**
	 * The RequestRunner class is in charge of running any {@link Request}s
	 * operations (most generally, HTTP requests) in a background thread as to
	 * not block the main UI thread. Each instance of this is highly coupled
	 * with the {@link RequestManager}for that Application. Currently, it has a
	 * very limited business logic.
	 * 
	 */
	private class RequestRunner implements Runnable {

		private final Request request;

		public final Request getRequest() {
			return this.request;
		}

		public RequestRunner(Request request) {
			this.request = request;
		}

		@Override
		public void run() {
			try {
				busyIdleNotifier.onBusy(request);
				// A cancelled request is not executed and not completed, but onIdle in finally
				// still runs for it, keeping the busy count balanced.
				if (!request.isCancelled()) {
					if (request instanceof WeatherRequest) {
						// A cache hit skips execute, so no network call is made.
						if (((WeatherRequest) request).checkCache(cache)) {
							LogImpl.getLog()
									.debug("RequestRunner - matching cache record found - completing the request");
						} else {
							request.execute(command, cache);
						}
					} else {
						request.execute(command, cache);
					}
				}
			} catch (Exception e) {
				LogImpl.getLog().error(
						("RequestRunner - error executing" + e.getMessage()));
				request.setError(e.getMessage());
				Bundle bt = new Bundle();
				bt.putBoolean("FLAG", false);
				// a failed network call; a request without a URL (MalformedURLException) made none
				if (e instanceof IOException && !(e instanceof MalformedURLException))
					DataManager.getManager().getApp().sendEvent(EventType.NETWORK_UNAVAILABLE_EVENT, bt);
			} catch (Error err) {
				request.setError(err.getMessage());
				Bundle bt = new Bundle();
				bt.putBoolean("FLAG", false);
			} finally {

				// Completion callbacks from all executor threads are serialized on
				// postProcessorLock.
				synchronized (postProcessorLock) {
					if (!request.isCancelled()) {
						request.requestComplete();

						// A successful CommandRequest run through the executor also replaces the
						// current command.
						if (request instanceof CommandRequest
								&& !request.hasError()) {
							command = ((CommandRequest) request)
									.getCommandData();
						}
					}
					
					busyIdleNotifier.onIdle(request);
				}
			}
		}
	}

	public class HttpTileThreadPool extends ThreadPoolExecutor {

		public HttpTileThreadPool(int corePoolSize, int maximumPoolSize,
				long keepAliveTime, TimeUnit unit,
				BlockingQueue<Runnable> workQueue) {
			// Both core and maximum sizes come from maximumPoolSize, so the pool keeps a fixed
			// thread count and corePoolSize has no effect.
			super(maximumPoolSize, maximumPoolSize, keepAliveTime, unit,
					workQueue);
		}

		AtomicInteger counter = new AtomicInteger(0);

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			counter.incrementAndGet();
			super.beforeExecute(t, r);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			counter.decrementAndGet();
			LogImpl.getLog().debug(
					"HttpTileThreadPool - (Poll) afterExecute: counter="
							+ counter.get() + " blocking queue Size:"
							+ tileThreadQueue.size());
			// When the last running task ends and nothing is queued, Http is shut down and the
			// progress bar event is sent.
			if (counter.get() == 0 && tileThreadQueue.size() == 0) {
				Http.shutdown();

				Bundle bt = new Bundle();
				bt.putBoolean("FLAG", false);
				DataManager.getManager().getApp()
						.sendEvent(EventType.PROGRESS_BAR_EVENT, bt);
				LogImpl.getLog().error("TileThreadPool - ProgressBarEvent off");
			}
			super.afterExecute(r, t);
		}

		public boolean workInProgress() {
			if (counter.get() != 0 || tileThreadQueue.size() != 0) {
				return true;
			}
			return false;
		}
	}

	public final HttpTileThreadPool getTileExecutionPool() {
		return tileThreadPool;
	}

	public int getThreadPoolQueueSize() {
		return tileThreadQueue.size();
	}

	public void trimThreadPoolQueue() {
		int size = tileThreadQueue.size();
		if (size > THREAD_POOL_KEEPERS) {
			// Drops the oldest queued tasks beyond THREAD_POOL_KEEPERS. For example, with 55
			// queued, the 15 at the head are removed and 40 remain.
			for (int i = 0; i < (size - THREAD_POOL_KEEPERS); i++) {
				tileThreadQueue.poll();
			}
		}
	}

	public void clearThreadQueue() {
		tileThreadQueue.clear();
	}

	public static interface BusyIdleListener {
		public void onIdle();

		public void onBusy();
	}
}
