/*
 * Renders the drawable's current frame. The result is a delay in milliseconds, used to set the
 * next render time and to reschedule this task while the drawable is visible, running and not
 * paused. A negative result stops the animation.
 */
package pl.droidsonroids.gif;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

class FrameRenderTask extends RenderTask {
    FrameRenderTask(FrameDrawable drawable) {
        super(drawable);
    }

    @Override
    public void doWork() {
        long ret = drawable.gifInfoHandle.renderFrame(drawable.currentFrameIndex);
        if (ret >= 0) {
            drawable.nextRenderTime = SystemClock.uptimeMillis() + ret;
            if (drawable.isVisible() && drawable.mIsRunning && !drawable.paused) {
                // Removing this task first means only one copy of it stays queued once the new
                // schedule is made.
                drawable.executor.remove(this);
                drawable.renderFuture = drawable.executor.schedule(this, ret, TimeUnit.MILLISECONDS);
            }
            if (!drawable.renderListeners.isEmpty() && drawable.getCurrentFrameIndex() == drawable.gifInfoHandle.getNumberOfFrames() - 1) {
                drawable.renderHandler.sendEmptyMessageAtTime(drawable.getCurrentLoop(), drawable.nextRenderTime);
            }
        } else {
            // a negative delay means no further frame gets scheduled
            drawable.nextRenderTime = Long.MIN_VALUE;
            drawable.mIsRunning = false;
        }
        // Posts message -1 at time 0 only when none is already pending, so repeated renders do not
        // stack these messages.
        if (drawable.isVisible() && !drawable.renderHandler.hasMessages(-1)) {
            drawable.renderHandler.sendEmptyMessageAtTime(-1, 0);
        }
    }
}
