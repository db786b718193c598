package com.velmera.adx.view;

import static com.velmera.adx.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.util.sketch.request.CancelCause;
import com.velmera.adx.util.sketch.request.DisplayListener;
import com.velmera.adx.util.sketch.request.FailedCause;
import com.velmera.adx.util.sketch.request.ImageFrom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AxImageViewTest {
    private StandInAdServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Bitmap shown;

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AxImageView view() {
        AxImageView view = new AxImageView(RuntimeEnvironment.getApplication());
        view.setDisplayListener(new DisplayListener() {
            public void onStarted() {
                events.add("started");
            }

            public void onCanceled(CancelCause cause) {
                events.add("canceled " + cause);
            }

            public void onFailed(FailedCause cause) {
                events.add("failed " + cause);
            }

            public void onCompleted(Bitmap bitmap, ImageFrom from, String mimeType) {
                shown = bitmap;
                events.add("completed " + from + " " + mimeType);
            }
        });
        return view;
    }

    @Test
    public void imagesLoadOverHttpOnceThenFromMemoryAndFailuresAndReplacementsAreReported() {
        // Its own query, so the loader's memory cache (shared by every test in the run) starts without it.
        String url = server.baseUrl() + "media/ad.png?imageView";
        AxImageView view = view();
        view.displayImage(url);
        await("network load", () -> events.contains("completed NETWORK image/png"));
        assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());

        events.clear();
        view().displayImage(url);
        assertEquals(List.of("started", "completed MEMORY_CACHE image/png"), events);
        assertEquals(1, server.received("/media/ad.png?imageView").size());

        events.clear();
        String missing = server.baseUrl() + "media/missing.png";
        view.displayImage(missing);
        await("failed load", () -> events.contains("failed DOWNLOAD_FAIL"));

        events.clear();
        view.displayImage(missing);
        view.displayImage("");
        assertEquals(List.of("started", "started", "failed URI_INVALID"), events);
        await("replaced load", () -> events.contains("canceled REPLACED"));
        assertEquals(4, events.size());
    }
}
