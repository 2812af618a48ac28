// Stand-in for the NoHttp library's entry point (obfuscated com.b.a.o: initialize with a config,
// create a request queue, create a string request). Written from the callers NoHttpWorker and
// FrameApplication.
package com.b.a;

import android.content.Context;

import com.b.a.b.d;
import com.b.a.f.f;
import com.b.a.f.h;

public final class o {

    /** The config given to initialize; until then the defaults of a new config. */
    static a config = new a();

    private o() {
    }

    /** Initialize: sets the config every request reads from now on. */
    public static void a(Context ctx, a cfg) {
        config = cfg;
    }

    /** A new request queue served by the given number of worker threads. */
    public static h a(int threadPoolSize) {
        return new h(threadPoolSize);
    }

    /** A request whose response body is read as a string. */
    public static f a(String url, u method) {
        return new f(url, method);
    }

    /** Initialize config: timeouts in milliseconds, cache store and network executor. */
    public static class a {
        // Read by q when it opens a connection. Every request here is a POST, which is never
        // answered from a cache, so the cache store is not kept.
        int connectTimeout = 10 * 1000;
        int readTimeout = 10 * 1000;
        q executor = new q();

        public a a(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public a b(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public a a(d cacheStore) {
            return this;
        }

        public a a(q executor) {
            this.executor = executor;
            return this;
        }
    }

    /** The network executor of the config in force; the request queues send through it. */
    public static q executor() {
        return config.executor;
    }
}
