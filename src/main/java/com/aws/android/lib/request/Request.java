/*
 * Base class for requests: holds error state, a cancellation flag with an optional worker thread
 * to interrupt, an optional parser, a hidden flag, and the listener and data manager that get
 * notified. Subclasses implement execute and getData(Command), then call requestComplete to notify
 * the listener and data manager, or postData to hand the request to the data manager.
 */
package com.aws.android.lib.request;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Parser;
import com.aws.android.lib.device.ErrorHandler;
import com.aws.android.lib.request.cache.Cache;

public abstract class Request implements ErrorHandler {

    private boolean error = false;
    /**
     * Error state starts cleared; setError and clearError change these three fields together.
     */
    private String errorString = null;
    private int errorType = 0;
    private Object optionalData;
    private boolean cancelled = false; //Used to know if request has been cancelled.
    protected Parser parser;
    private boolean hide = false;
    private boolean notifyBusyIdle;
    /**
     * Set through setRequestThead so that cancel can interrupt the thread doing the work.
     */
    private Thread requestThread;

    private RequestListener requestListener;
    private DataManager dataManager;

    public Request(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void hide() {
        hide = true;
    }

    public boolean isHidden() {
        return hide;
    }

    public abstract void execute(Command command, Cache cache) throws Exception;

    protected abstract void getData(Command command) throws Exception;

    public void setNotifyBusyIdle(boolean notifyBusyIdle) {
        this.notifyBusyIdle = notifyBusyIdle;
    }

    public boolean getNotifyBusyidle() {
        return this.notifyBusyIdle;
    }

    @Override
    public void setError(String url, String description, int errorType) {
        this.error = true;
        this.errorString = description;
        this.errorType = errorType;
    }

    /**
     * Without an explicit type, the type is set to 4.
     */
    public void setError(String description) {
        this.error = true;
        this.errorString = description;
        this.errorType = 4;
    }

    public void setRequestThead(Thread thread) {
        this.requestThread = thread;
    }

    /**
     * Restores the same values the fields start with.
     */
    @Override
    public void clearError() {
        this.error = false;
        this.errorString = null;
        this.errorType = 0;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * The flag is set before interrupting, so a worker woken by the interrupt already sees
     * isCancelled as true; nothing here resets the flag.
     */
    public void cancel() {
        this.cancelled = true;
        if (this.requestThread != null && this.requestThread.isAlive()) {
            this.requestThread.interrupt();
        }
    }

    public boolean hasError() {
        return this.error;
    }

    public String getError() {
        return this.errorString;
    }

    public int getErrorType() {
        return this.errorType;
    }

    public Object getOptionalData() {
        return this.optionalData;
    }

    public void setOptionalData(Object optionalData) {
        this.optionalData = optionalData;
    }

    public void setListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setDataManager(DataManager manager) {
        this.dataManager = manager;
    }

    /**
     * The listener goes first and is skipped when it reports itself invalid, but the data manager
     * is still told.
     */
    protected void requestComplete() {
        if (this.requestListener != null && this.requestListener.isValid()) {
            this.requestListener.onRequestComplete(this);
        }
        if (this.dataManager != null) {
            this.dataManager.requestComplete(this);
        }
    }

    /**
     * Does nothing when no data manager has been set.
     */
    protected void postData() {
        if (this.dataManager != null) {
            this.dataManager.postData(this);
        }
    }
}
