// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: opens the bytes behind a uri, over http(s)
// with the given user agent, from a file path, or through the content resolver.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a uri directly as a plain stream and ignores the bandwidth meter, whereas ExoPlayer's
 * factory creates DataSource objects and passes the meter to them as a transfer listener.
 */
public class DefaultDataSourceFactory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    /** Opens the uri for reading. */
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            int code = conn.getResponseCode();
            if (code >= 400) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + uri);
            }
            return conn.getInputStream();
        }
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}
