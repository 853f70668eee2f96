/*
 * An IOException carrying the server's business answer, so a failed business result travels the
 * same failure path as an I/O error.
 */
package retrofit2.ext;

import java.io.IOException;

/**
 * The server answered, but the business result failed; carries what it answered (a StdResponse for a
 * {@link StandardResponse} call).
 */
public class BizFailureException extends IOException {
    private final Object bizData;

    public BizFailureException(String message, Object bizData) {
        super(message);
        this.bizData = bizData;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with a ClassCastException only where the
     * caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getBizDataCast() {
        return (T) bizData;
    }
}
