// Stand-in for com.optimizely.LogAndEvent.Result (Optimizely Android SDK), which no registry
// serves: the outcome of an asynchronous step. It is resolved (with success and a value) or
// cancelled once; handlers added before or after that are told once; getSuccess waits for it.
package com.optimizely.LogAndEvent;

import java.util.ArrayList;
import java.util.List;

public class Result<T> {

    public abstract static class Handler<T> {
        public abstract void onResolve(boolean success, T value);

        public void onCancelled() {
        }
    }

    /** Already resolved, unsuccessfully. */
    @SuppressWarnings("rawtypes")
    public static final Result FAILURE = failed();

    private final List<Handler<T>> handlers = new ArrayList<Handler<T>>();
    private boolean done;
    private boolean cancelled;
    private boolean success;
    private T value;

    public Result() {
    }

    private static Result<Object> failed() {
        Result<Object> result = new Result<Object>();
        result.resolve(false, null);
        return result;
    }

    public void resolve(boolean success, T value) {
        List<Handler<T>> toTell;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            this.success = success;
            this.value = value;
            toTell = new ArrayList<Handler<T>>(handlers);
            handlers.clear();
            notifyAll();
        }
        for (Handler<T> handler : toTell) {
            handler.onResolve(success, value);
        }
    }

    public void cancel(boolean mayInterruptIfRunning) {
        List<Handler<T>> toTell;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            cancelled = true;
            toTell = new ArrayList<Handler<T>>(handlers);
            handlers.clear();
            notifyAll();
        }
        for (Handler<T> handler : toTell) {
            handler.onCancelled();
        }
    }

    public void then(Handler<T> handler) {
        synchronized (this) {
            if (!done) {
                handlers.add(handler);
                return;
            }
        }
        if (cancelled) {
            handler.onCancelled();
        } else {
            handler.onResolve(success, value);
        }
    }

    /** Waits until resolved or cancelled; true only when resolved successfully. */
    public synchronized boolean getSuccess() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return success && !cancelled;
    }
}
