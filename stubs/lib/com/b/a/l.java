// Stand-in for the NoHttp library's logger (obfuscated com.b.a.l): a debug switch and a log tag for
// the request/response lines the stand-in prints.
package com.b.a;

import android.util.Log;

public final class l {

    private static boolean debug = false;
    private static String tag = "NoHttp";

    private l() {
    }

    /** Turns the request log on or off. */
    public static void a(boolean enabled) {
        debug = enabled;
    }

    /** Sets the tag of the request log. */
    public static void a(String logTag) {
        tag = logTag;
    }

    /** Prints one line at the given android.util.Log priority when the log is on. */
    static void print(int priority, String message) {
        if (debug) {
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, priority)), tag, message);
        }
    }
}
