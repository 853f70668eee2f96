/*
 * Listener for byte counts as a call's request body is written and its response body is read.
 */
package retrofit2;

/**
 * Progress of a call's request upload and response download; a total of -1 means unknown.
 */
public interface ProgressCallback {
    void onUpload(Call<?> call, long bytesWritten, long contentLength);

    void onDownload(Call<?> call, long bytesRead, long contentLength);
}
