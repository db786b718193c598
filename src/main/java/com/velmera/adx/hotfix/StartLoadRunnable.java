package com.velmera.adx.hotfix;

/**
 * Tells the load listener of a finished request on the main thread, as AdLoadTask's other
 * notifications do.
 */
public final class StartLoadRunnable implements Runnable {

    public final AdLoadTask task;

    public StartLoadRunnable(AdLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A null listener skips the notification.
        if (task.listener != null) {
            task.listener.onStart();
        }
    }
}
