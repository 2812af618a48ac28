package com.zalneria.frame.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Abstract class network operating.
 */
public abstract class NetWorker {

    /** Application level Context, non-UI related operations */
    protected Context appContext;
    /** Handler, delivers request events on the main thread */
    protected ResultHandler handler;
    /** Interface, callback event */
    protected Listener<NetWorker> listener;

    /**
     * Constructors
     *
     * @param context
     */
    public NetWorker(Context context) {
        // use the application context to avoid holding the caller's context
        this.appContext = context.getApplicationContext();
        // Bound to the main looper, so every listener callback sent through this handler runs on
        // the main thread, whichever thread sends the message.
        this.handler = new ResultHandler(this, Looper.getMainLooper());
    }

    /**
     * Set Listener
     *
     * @param listener
     */
    public void setListener(Listener<NetWorker> listener) {
        // ResultHandler reads the listener again for each message. A listener set mid-request gets
        // the remaining events, and null drops them silently.
        this.listener = listener;
    }

    /**
     * Network available to determine
     *
     * @return need phone permissions: android.permission.ACCESS_NETWORK_STATE
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, and the null check counts that as unavailable.
        // This needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Determine the state of the request queue
     *
     * @return the state of the request queue
     */
    public abstract boolean isBusy();

    /**
     * Cancel the network request tasks
     */
    public abstract void cancel();

    /**
     * Get listener
     * @return Listener<NetWorker>
     */
    public Listener<NetWorker> getListener() {
        return this.listener;
    }

    /**Network Listen interface */
    protected interface Listener<T extends NetWorker> {

        /**
         * Start network requests.
         *
         * @param worker The caller network operation object
         * @param task   Send the data object
         */
        void onStart(T worker, BaseRequest task);

        /**
         * There was an error during the network request.
         *
         * @param worker The caller network operation object
         * @param task   Send the data object
         * @param code   The error type
         */
        void onError(T worker, BaseRequest task, int code);

        /**
         * The server logic processing result (1001, 1002), or -4 when no network is available
         *
         * @param worker The caller network operation object
         * @param task   Send the data object
         * @param code   1001, 1002, -4
         * @param result Response object
         */
        void onBizResult(T worker, BaseRequest task, int code, Object result);

        /**
         * Successful network request
         *
         * @param worker The caller network operation object
         * @param task   Send the data object
         * @param result Response object
         */
        void onSuccess(T worker, BaseRequest task, Object result);

        /**
         * Network requests end
         *
         * @param worker The caller network operation object
         * @param task   Send the data object
         */
        void onFinish(T worker, BaseRequest task);

        /**
         * Cancel the network request
         *
         * @param worker The caller network operation object
         * @param task   Send the data object
         */
        void onCancel(T worker, BaseRequest task);
    }

    /**
     * Event handler
     */
    protected static class ResultHandler extends Handler {
        private NetWorker worker;

        /**
         * Constructor
         *
         * @param worker The caller network operation object
         * @param looper
         */
        public ResultHandler(NetWorker worker, Looper looper) {
            // The looper passed here decides which thread handleMessage runs on.
            super(looper);
            this.worker = worker;
        }

        /**
         * Gets the listener
         *
         * @return The network listener interface
         */
        private Listener<NetWorker> getListener() {
            // Looked up on every message rather than cached, so setListener takes effect at once.
            return worker.getListener();
        }

        /**
         * handleMessage
         *
         * @param msg The Message object contains the event type the sending data
         */
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // If no listener is set, the message is consumed and no callback runs.
            Listener<NetWorker> listener = getListener();
            if (listener != null) {
                // Every message sent to this handler must carry a Payload in obj, because each
                // branch calls getTask() on it.
                Payload payload = (Payload) msg.obj;
                // Error codes (HTTP 400/401/404/500, -7 timeout, -2 failure, -3 bad JSON) call
                // onError, then onFinish. 1001 and 1002 call onBizResult, then onFinish. -1, -5
                // and -6 call only their own callback.
                switch (msg.what) {
                    case -6: // cancelled
                        listener.onCancel(worker, (BaseRequest) payload.getTask());
                        break;
                    case 400:
                        listener.onError(worker, (BaseRequest) payload.getTask(), 400);
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                    case 401:
                        listener.onError(worker, (BaseRequest) payload.getTask(), 401);
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                    case 404:
                        listener.onError(worker, (BaseRequest) payload.getTask(), 404);
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                    case 500:
                        listener.onError(worker, (BaseRequest) payload.getTask(), 500);
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                    case -7: // timeout
                        listener.onError(worker, (BaseRequest) payload.getTask(), -7);
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                    case -2: // request failed
                        listener.onError(worker, (BaseRequest) payload.getTask(), -2);
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                    case -3: // response is not valid JSON
                        listener.onError(worker, (BaseRequest) payload.getTask(), -3);
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                    case -1: // success
                        listener.onSuccess(worker, (BaseRequest) payload.getTask(), payload.getResult());
                        break;
                    case 1001:
                        // msg.what is passed through, so the listener gets 1001 or 1002 as the
                        // code.
                        listener.onBizResult(worker, (BaseRequest) payload.getTask(), msg.what,
                                payload.getResult());
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                    case 1002:
                        listener.onBizResult(worker, (BaseRequest) payload.getTask(), msg.what,
                                payload.getResult());
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                    case -5: // started
                        listener.onStart(worker, (BaseRequest) payload.getTask());
                        break;
                    default:
                        // Any other code, including the what=0 message NoHttpWorker sends right
                        // after queuing a request, triggers only onFinish.
                        listener.onFinish(worker, (BaseRequest) payload.getTask());
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Temporary storage container
     */
    protected class Payload<Task, Result> {
        /**
         * One instance is shared by all messages for a request. setResult must run before the
         * message is sent so the handler sees the result. This is a non-static inner class, so it
         * needs an enclosing NetWorker.
         */
        private Task task;
        private Result result;

        public Task getTask() {
            return task;
        }

        public void setTask(Task task) {
            this.task = task;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }
}
