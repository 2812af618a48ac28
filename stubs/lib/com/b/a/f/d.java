// Stand-in for the NoHttp library's response listener (obfuscated com.b.a.f.d). The queue calls it
// on the main thread: b(what) when a worker starts the request, then b(what, response) for any
// HTTP response (whatever its status) or a(what, response) when no response could be read, and
// last a(what) when the request is finished. A cancelled request gets no further calls.
package com.b.a.f;

public interface d<T> {

    /** The request was started. */
    void b(int what);

    /** A response was received; i.b().k() is its status code and i.c() its body. */
    void b(int what, i<T> response);

    /** The request failed; i.d() is the exception (a java.util.concurrent.TimeoutException on a timeout). */
    void a(int what, i<T> response);

    /** The request is finished (after b(what, response) or a(what, response)). */
    void a(int what);
}
