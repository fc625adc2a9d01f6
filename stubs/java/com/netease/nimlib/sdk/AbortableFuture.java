// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.AbortableFuture), which no registry serves: the
// pending answer of a request sent to the IM relay. The callback may be set before or after the answer
// comes; it is called once, on the main thread.
package com.netease.nimlib.sdk;

public class AbortableFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private int code;
    private T result;
    private Throwable exception;

    public void setCallback(RequestCallback<T> callback) {
        synchronized (this) {
            this.callback = callback;
            if (!done) {
                return;
            }
        }
        deliver();
    }

    /** Ends the request: code 200 is success, another code a failure, a throwable a transport error. */
    public void complete(int code, T result, Throwable exception) {
        synchronized (this) {
            if (done) {
                return;
            }
            this.done = true;
            this.code = code;
            this.result = result;
            this.exception = exception;
            if (callback == null) {
                return;
            }
        }
        deliver();
    }

    private void deliver() {
        final RequestCallback<T> cb;
        synchronized (this) {
            cb = callback;
            callback = null;
        }
        if (cb == null) {
            return;
        }
        NimRelay.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    cb.onException(exception);
                } else if (code == 200) {
                    cb.onSuccess(result);
                } else {
                    cb.onFailed(code);
                }
            }
        });
    }
}
