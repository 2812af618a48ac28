// Stand-in for the NoHttp library's database cache store (obfuscated com.b.a.b.d). Callers only
// create it and switch it on; it is handed to the initialize config. Every request the app sends
// is a POST, and POST responses are never stored, so it holds no entries.
package com.b.a.b;

import android.content.Context;

public class d {

    public d(Context context) {
    }

    /** Switches the store on or off; with nothing stored, either way is the same. */
    public d a(boolean enabled) {
        return this;
    }
}
