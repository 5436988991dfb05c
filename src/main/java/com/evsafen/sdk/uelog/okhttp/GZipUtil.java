package com.evsafen.sdk.uelog.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GZipUtil {
    /**
     * The body gzip-compressed, with its content type and known length (send it with
     * "Content-Encoding: gzip").
     */
    public static RequestBody convertToRequestbodyWithGZip(final RequestBody body) {
        final Buffer buffer = new Buffer();
        try {
            BufferedSink gzip = Okio.buffer(new GzipSink(buffer));
            body.writeTo(gzip);
            gzip.close();
        } catch (IOException e) {
            throw new IllegalStateException("gzip failed", e);
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(buffer.snapshot());
            }
        };
    }
}
