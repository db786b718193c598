package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Intent;

/**
 * Tries the first route and, when it fails, the fallback with a fresh copy of the intent.
 */
public final class ChainedIntentHandler implements IntentHandler {
    public final IntentHandler first;
    public final IntentHandler fallback;

    public ChainedIntentHandler(IntentHandler first, IntentHandler fallback) {
        this.first = first;
        this.fallback = fallback;
    }

    @Override
    public String getName() {
        return first.getName() + "|" + fallback.getName();
    }

    @Override
    public boolean handle(Activity activity, Intent intent) {
        // Each route gets its own copy, so changes the first makes do not reach the fallback. The
        // fallback runs only when the first returns false, not when it throws.
        return first.handle(activity, new Intent(intent)) || fallback.handle(activity, new Intent(intent));
    }
}
