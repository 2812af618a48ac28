// Stand-in for the NoHttp library's binary upload part (obfuscated com.b.a.c_2): something that is
// sent as one file part of a multipart/form-data body.
package com.b.a;

import java.io.IOException;
import java.io.OutputStream;

public abstract class c_2 {

    /** File name sent in the part's Content-Disposition. */
    public abstract String fileName();

    /** Content type of the part. */
    public abstract String contentType();

    /** Writes the part's bytes. */
    public abstract void writeTo(OutputStream out) throws IOException;
}
