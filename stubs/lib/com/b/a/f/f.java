// Stand-in for the NoHttp library's string request (obfuscated com.b.a.f.f): url and method,
// headers, form params and file parts. Without files the params are sent url-encoded; with files
// the body is multipart/form-data.
package com.b.a.f;

import com.b.a.c_2;
import com.b.a.u;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class f {

    private static final String CHARSET = "UTF-8";

    private final String url;
    private final u method;
    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> params = new ArrayList<>();
    private final List<String> fileKeys = new ArrayList<>();
    private final List<c_2> files = new ArrayList<>();
    private final String boundary = "----NoHttpBoundary" + UUID.randomUUID().toString().replace("-", "");
    private Object sign;
    private int logLevel = android.util.Log.VERBOSE;
    private int connectTimeout;

    public f(String url, u method) {
        this.url = url;
        this.method = method;
    }

    /** Marks the request with a sign (the caller passes its request id). */
    public void a(Object sign) {
        this.sign = sign;
    }

    /** android.util.Log priority of this request's log line. */
    public void c(int level) {
        this.logLevel = level;
    }

    /** Adds a request header. */
    public void a(String key, String value) {
        headers.add(new String[]{key, value});
    }

    /** Adds a form param. */
    public void b(String key, String value) {
        params.add(new String[]{key, value});
    }

    /** Adds file parts, each under the given name; the body becomes multipart/form-data. */
    public void a(String key, List<c_2> binaries) {
        for (c_2 binary : binaries) {
            fileKeys.add(key);
            files.add(binary);
        }
    }

    /** Connect timeout of this request in ms, in place of the one of the initialize config. */
    public void b(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String url() {
        return url;
    }

    public u method() {
        return method;
    }

    public Object sign() {
        return sign;
    }

    public int logLevel() {
        return logLevel;
    }

    public int connectTimeout() {
        return connectTimeout;
    }

    public List<String[]> headers() {
        return headers;
    }

    public String contentType() {
        return files.isEmpty()
                ? "application/x-www-form-urlencoded; charset=" + CHARSET
                : "multipart/form-data; boundary=" + boundary;
    }

    public void writeBody(OutputStream out) throws IOException {
        if (files.isEmpty()) {
            StringBuilder body = new StringBuilder();
            for (String[] param : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param[0], CHARSET)).append('=')
                        .append(URLEncoder.encode(param[1] == null ? "" : param[1], CHARSET));
            }
            out.write(body.toString().getBytes(CHARSET));
            return;
        }
        for (String[] param : params) {
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + param[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
                    + (param[1] == null ? "" : param[1]) + "\r\n");
        }
        for (int n = 0; n < files.size(); n++) {
            c_2 binary = files.get(n);
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + fileKeys.get(n) + "\"; filename=\""
                    + binary.fileName() + "\"\r\n"
                    + "Content-Type: " + binary.contentType() + "\r\n\r\n");
            binary.writeTo(out);
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(CHARSET));
    }
}
