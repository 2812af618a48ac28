// Stand-in for the NoHttp library's response (obfuscated com.b.a.f.i): headers with the status code,
// the body, and the exception of a failed request.
package com.b.a.f;

import com.b.a.g;

public class i<T> {

    private final g headers;
    private final T result;
    private final Exception exception;

    public i(g headers, T result, Exception exception) {
        this.headers = headers;
        this.result = result;
        this.exception = exception;
    }

    /** Response headers; k() is the status code. */
    public g b() {
        return headers;
    }

    /** Response body, null when the request failed. */
    public T c() {
        return result;
    }

    /** Why the request failed, null when it succeeded. */
    public Exception d() {
        return exception;
    }
}
