// Stand-in for the NoHttp library's network executor (obfuscated com.b.a.q): sends a request over
// HttpURLConnection with the timeouts of the initialize config and reads the response as a string.
package com.b.a;

import com.b.a.f.f;
import com.b.a.f.i;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class q {

    /** Opens and sets up the connection; nothing is sent yet. */
    public HttpURLConnection a(f request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
        conn.setConnectTimeout(request.connectTimeout() > 0 ? request.connectTimeout() : o.config.connectTimeout);
        conn.setReadTimeout(o.config.readTimeout);
        conn.setRequestMethod(request.method().name());
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        for (String[] header : request.headers()) {
            conn.addRequestProperty(header[0], header[1]);
        }
        return conn;
    }

    /** Sends the body and reads status code and body; an error status reads the error body. */
    public i<String> b(f request, HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", request.contentType());
        OutputStream out = conn.getOutputStream();
        try {
            request.writeBody(out);
        } finally {
            out.close();
        }
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String body = "";
        if (in != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                body = bytes.toString(charset(conn.getContentType()));
            } finally {
                in.close();
            }
        }
        l.print(request.logLevel(), "[" + request.sign() + "] " + request.method() + " " + request.url() + " -> " + code + "\n" + body);
        return new i<String>(new g(code), body, null);
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
