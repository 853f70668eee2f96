/*
 * Wraps okhttp's logging interceptor and filters every line it produces before handing it to a
 * Logger. A line of the form "Name: value" is dropped when its name, lowercased, is in the skip
 * set. Any longer line is cut to the configured length and ends with an ellipsis. Calls go
 * straight to the okhttp delegate, so the level and the logging order are okhttp's.
 */
package retrofit2.ext;

import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * okhttp's logging interceptor, with headers that can be left out of the log and a cap on how much of a body is
 * logged.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    public interface Logger {
        void log(String message);
    }

    /**
     * Owns the real logging; its Logger is the filtering callback built in the constructor.
     */
    private final okhttp3.logging.HttpLoggingInterceptor delegate;
    private final Set<String> skippedHeaders = new HashSet<>();
    /**
     * Compared with a logged line's length in characters, not bytes, and applied to every line,
     * headers included.
     */
    private int responseBodyMaxLogBytes = Integer.MAX_VALUE;

    public HttpLoggingInterceptor() {
        // With no Logger given, lines go to the Android log at info level under the tag "OkHttp".
        this(new Logger() {
            @Override
            public void log(String message) {
                Log.i("OkHttp", message);
            }
        });
    }

    public HttpLoggingInterceptor(final Logger logger) {
        delegate = new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Only a ": " after the first character counts, so a header line such as
                // "Authorization: x" is matched by its name "authorization".
                int colon = message.indexOf(": ");
                if (colon > 0 && skippedHeaders.contains(message.substring(0, colon).toLowerCase(Locale.US))) {
                    return;
                }
                // With a cap of 10, a 25-character line becomes its first 10 characters plus "…";
                // at the default Integer.MAX_VALUE nothing is cut.
                if (message.length() > responseBodyMaxLogBytes) {
                    message = message.substring(0, responseBodyMaxLogBytes) + "…";
                }
                logger.log(message);
            }
        });
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        // Maps by constant name, so each Level constant must also exist in okhttp's Level, or
        // valueOf throws IllegalArgumentException.
        delegate.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    /**
     * Replaces the whole set and lowercases each name, which makes the header match
     * case-insensitive.
     */
    public HttpLoggingInterceptor setSkippedHeaders(List<String> headers) {
        skippedHeaders.clear();
        for (String header : headers) {
            skippedHeaders.add(header.toLowerCase(Locale.US));
        }
        return this;
    }

    public HttpLoggingInterceptor setResponseBodyMaxLogBytes(int maxBytes) {
        responseBodyMaxLogBytes = maxBytes;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}
