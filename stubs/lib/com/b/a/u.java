// Stand-in for the NoHttp library's request method enum (obfuscated com.b.a.u). Callers only send
// POST.
package com.b.a;

public enum u {
    POST
}
