/*
 * Test helpers that block the test thread while running the Robolectric main looper, so answers
 * delivered from network threads get handled. await polls a condition every 10 ms and fails after
 * 15 seconds. awaitAnswered builds on it to wait until an OkHttp client held by the app has gone
 * quiet.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The tests' wait: runs the main looper until a condition holds (answers from the stand-in backend come on other threads). */
public final class Waits {
    private Waits() {
    }

    /** Fails when the condition doesn't hold within 15 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each sleep, so a condition that never holds fails
            // after about 15 seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // Idling after the sleep runs callbacks that other threads posted in the meantime,
            // which may make the condition hold.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits until the OkHttp client that this private static field of the app holds has no request under way and
     * its answers have run: an answer is handed to the main looper before its request counts as done, and an answer
     * may ask again.
     */
    public static void awaitAnswered(Class<?> holder, String field) throws InterruptedException {
        Dispatcher requests;
        try {
            // The field is static, so get(null) reads it; a missing field becomes an
            // AssertionError.
            Field client = holder.getDeclaredField(field);
            client.setAccessible(true);
            requests = ((OkHttpClient) client.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Both counts must be zero and the looper idle after being run, so an answer that
            // queued another request keeps the wait going.
            return requests.runningCallsCount() + requests.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }
}
