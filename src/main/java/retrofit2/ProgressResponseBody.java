/*
 * Wraps an OkHttp response body so that reading from it reports the total downloaded bytes to the
 * callback, along with the call and the body's content length. The counting source is built lazily
 * in source() and cached, so every caller shares one buffered source and one running total.
 */
package retrofit2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

final class ProgressResponseBody<T> extends ResponseBody {
    private final Call<T> call;
    private final ResponseBody responseBody;
    private final ProgressCallback progressCallback;
    private BufferedSource bufferedSource;

    ProgressResponseBody(Call<T> call, ResponseBody responseBody,
                         ProgressCallback progressCallback) {
        this.call = call;
        this.responseBody = responseBody;
        this.progressCallback = progressCallback;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Building the wrapper only once keeps the byte counter from restarting, since a second
        // wrapper would count from zero again.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is
                // exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // End of stream (-1) adds nothing and triggers no callback. For example, reads of
                // 4096 and then 1000 bytes report totals of 4096 and 5096.
                if (progressCallback != null && bytesRead != -1) {
                    progressCallback
                            .onDownload(call, totalBytesRead, contentLength());
                }
                return bytesRead;
            }
        };
    }
}
