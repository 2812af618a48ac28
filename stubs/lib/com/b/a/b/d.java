// Stand-in for the NoHttp library's database cache store (obfuscated com.b.a.b.d). Callers only
// create it and switch it on; it is handed to the initialize config. Every request the app sends
// is a POST, and POST responses are never stored, so it holds no entries.
package com.b.a.b;

import android.content.Context;

public class d {

    private final Context context;
    private boolean enabled;

    public d(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Switches the store on or off. */
    public d a(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
