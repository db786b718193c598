package com.velmera.platform.limo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.velmera.media.VelmeraConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LMBaseAdapterTest {
    private static final String KEY = VelmeraConfig.KEY.IS_MUTED;

    private static Bundle with(Object value) {
        Bundle b = new Bundle();
        if (value instanceof Boolean) b.putBoolean(KEY, (Boolean) value);
        else if (value instanceof Double) b.putDouble(KEY, (Double) value);
        else b.putString(KEY, (String) value);
        return b;
    }

    @Test
    public void extrasReadBooleansNumbersAndTextAndMutedIsNullOnlyWhenAbsent() {
        assertTrue(LMBaseAdapter.getBoolean(KEY, false, with(true)));
        assertFalse("a number is read by its int value", LMBaseAdapter.getBoolean(KEY, true, with(0.5)));
        assertTrue(LMBaseAdapter.getBoolean(KEY, false, with("TRUE")));
        assertTrue(LMBaseAdapter.getBoolean(KEY, false, with("1")));
        assertFalse(LMBaseAdapter.getBoolean(KEY, true, with("yes")));
        assertTrue("absent key keeps the default", LMBaseAdapter.getBoolean(KEY, true, new Bundle()));
        assertNull(LMBaseAdapter.getMutedOrNull(new Bundle()));
        assertEquals(Boolean.FALSE, LMBaseAdapter.getMutedOrNull(with("no")));
    }
}
