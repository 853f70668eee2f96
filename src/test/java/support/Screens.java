/*
 * A JUnit rule that records every ActivityController a test builds through it. After the test, it
 * first waits for the wallet client's requests and their answers, then pauses, stops and destroys
 * each screen that is not already destroyed.
 */
package support;

import android.app.Activity;
import android.content.Intent;

import com.lanvitor.android.sdk.wallet.network.ApiClient;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens a test builds, destroyed when the test ends, as Android destroys finished screens: a screen left alive
 * stays on the app's EventBus and in its statics, and would answer in the next test. Before that, the answers to the
 * wallet requests still under way come in this test: one that came in the next test would change what that test sees,
 * as the wallet info that a wallet home loads and the app keeps for every screen.
 */
public final class Screens extends ExternalResource {
    /**
     * Every controller handed out, in build order; they are torn down in that same order.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    public <T extends Activity> ActivityController<T> build(Class<T> type) {
        return build(type, null);
    }

    public <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        built.add(screen);
        return screen;
    }

    @Override
    protected void after() {
        // With no screens built, the wait on the wallet client is skipped entirely.
        if (built.isEmpty()) {
            return;
        }
        try {
            // The wait runs the main looper, so answers still under way reach screens that are
            // still alive; the client field is read by reflection in Waits.
            Waits.awaitAnswered(ApiClient.class, "CLIENT");
        } catch (InterruptedException e) {
            // after cannot throw checked exceptions, so an interruption becomes a test failure.
            throw new AssertionError(e);
        }
        for (ActivityController<?> screen : built) {
            // Screens the test already destroyed are skipped, so destroy never runs twice on one
            // screen.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }
}
