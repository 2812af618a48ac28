// Stand-in for the NoHttp library's request queue (obfuscated com.b.a.f.h): requests run on a pool of
// worker threads (the size given to o.a(int)) and their listener calls are posted to the main thread.
package com.b.a.f;

import android.os.Handler;
import android.os.Looper;

import com.b.a.g;
import com.b.a.o;
import com.b.a.q;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class h {

    private final ThreadPoolExecutor workers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Requests added and not yet finished or cancelled. */
    private final List<Task> unfinished = new ArrayList<>();

    public h(int threadPoolSize) {
        final AtomicInteger count = new AtomicInteger();
        // Idle workers end after a while and are made again for the next request.
        workers = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "NoHttp-worker-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        workers.allowCoreThreadTimeOut(true);
    }

    /** Queues a request; what is handed back in every listener call. */
    public void a(int what, f request, d<String> listener) {
        Task task = new Task(what, request, listener);
        synchronized (unfinished) {
            unfinished.add(task);
        }
        workers.execute(task);
    }

    /** Number of requests queued or running, not yet finished or cancelled. */
    public int b() {
        synchronized (unfinished) {
            return unfinished.size();
        }
    }

    /** Cancels every unfinished request: running ones are disconnected; none gets another call. */
    public void d() {
        List<Task> tasks;
        synchronized (unfinished) {
            tasks = new ArrayList<>(unfinished);
            unfinished.clear();
        }
        for (Task task : tasks) {
            task.cancel();
        }
    }

    private class Task implements Runnable {
        final int what;
        final f request;
        final d<String> listener;
        private boolean cancelled;
        private HttpURLConnection connection;

        Task(int what, f request, d<String> listener) {
            this.what = what;
            this.request = request;
            this.listener = listener;
        }

        synchronized void cancel() {
            cancelled = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        synchronized boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        listener.b(what);
                    }
                }
            });
            q executor = o.executor();
            i<String> response;
            boolean succeeded;
            HttpURLConnection conn = null;
            try {
                conn = executor.a(request);
                synchronized (this) {
                    if (cancelled) {
                        return;
                    }
                    connection = conn;
                }
                response = executor.b(request, conn);
                succeeded = true;
            } catch (Exception e) {
                Exception error = e;
                if (e instanceof SocketTimeoutException) {
                    error = new TimeoutException(e.getMessage());
                    error.initCause(e);
                }
                response = new i<String>(new g(-1), null, error);
                succeeded = false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final i<String> result = response;
            final boolean ok = succeeded;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }
                    if (ok) {
                        listener.b(what, result);
                    } else {
                        listener.a(what, result);
                    }
                    listener.a(what);
                    synchronized (unfinished) {
                        unfinished.remove(Task.this);
                    }
                }
            });
        }
    }
}
