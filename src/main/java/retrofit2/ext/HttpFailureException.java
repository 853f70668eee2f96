/*
 * An IOException for a non-success HTTP status whose message reads like "HTTP 404 Not Found" and
 * which keeps the whole Retrofit response.
 */
package retrofit2.ext;

import java.io.IOException;

import retrofit2.Response;

/**
 * The server answered with an HTTP error (e.g. 404/500).
 */
public class HttpFailureException extends IOException {
    private final Response<?> response;

    public HttpFailureException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
        this.response = response;
    }

    public Response<?> getResponse() {
        return response;
    }
}
