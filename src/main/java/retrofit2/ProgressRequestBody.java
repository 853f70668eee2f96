/*
 * Wraps an OkHttp request body so that writing it reports upload progress. Each chunk passes
 * through a forwarding sink, which adds it to a running byte count and reports that count to the
 * callback with the call and the total length. Content type and length come straight from the
 * wrapped body.
 */
package retrofit2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

final class ProgressRequestBody<T> extends RequestBody {
    private final Call<T> call;
    private final RequestBody requestBody;
    private final ProgressCallback progressCallback;

    ProgressRequestBody(Call<T> call, RequestBody requestBody, ProgressCallback progressCallback) {
        this.call = call;
        this.requestBody = requestBody;
        this.progressCallback = progressCallback;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // The wrapped body writes into a buffered sink over the counting sink. Flushing afterwards
        // pushes any bytes still buffered through the counter into the real sink.
        BufferedSink progressSink = Okio.buffer(sink(bufferedSink));
        requestBody.writeTo(progressSink);
        progressSink.flush();
    }

    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (progressCallback != null) {
                    progressCallback
                            .onUpload(call, bytesWritten, contentLength());
                }
            }
        };
    }
}
