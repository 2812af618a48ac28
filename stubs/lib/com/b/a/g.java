// Stand-in for the NoHttp library's response headers (obfuscated; reached only as
// i.b() in NoHttpWorker, whose k() is the HTTP status code).
package com.b.a;

public class g {

    private final int responseCode;

    public g(int responseCode) {
        this.responseCode = responseCode;
    }

    /** HTTP status code of the response, or -1 when none was received. */
    public int k() {
        return responseCode;
    }
}
