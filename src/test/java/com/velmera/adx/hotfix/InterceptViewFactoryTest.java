package com.velmera.adx.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.core.manage.ShakeManager;
import com.velmera.adx.core.manage.ShakeSensorHub;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.view.TwistView;
import com.velmera.media.Logger;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.velmera.media.adapter.params.VelmeraAppOpenPlatformParams;
import com.velmera.platform.limo.LMSplashAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shake, twist, slide and button interactions on a splash ad shown through LMSplashAdapter. */
@RunWith(RobolectricTestRunner.class)
public class InterceptViewFactoryTest {

    /**
     * Every macro the click tracker can carry; the click-tracker assertions read which of them
     * were filled in and with what.
     */
    private static final String MACROS =
            "?x=__X_MAX_ACC__&y=__Y_MAX_ACC__&z=__Z_MAX_ACC__&tx=__TURN_X__&tz=__TURN_Z__&tms=__TURN_TMS__&sld=__SLD__";

    private StandInAdServer server;
    private Activity activity;
    private FrameLayout container;
    private ShadowSensorManager sensors;
    private Sensor accel;
    private Sensor gyro;
    /**
     * Callbacks add here while the test reads the list with contains and stream. A copy-on-write
     * list never throws ConcurrentModificationException when an add comes during such a read.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final VelmeraAppOpenAdapterListener listener = new VelmeraAppOpenAdapterListener() {
        public void onAppOpenAdLoaded(Bundle extra, VelmeraAdInfo ad) {
            events.add("loaded");
        }

        public void onAppOpenAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
            events.add("loadFailed");
        }

        public void onAppOpenAdDisplayed(VelmeraAdInfo ad) {
            events.add("displayed");
        }

        public void onAppOpenAdClicked(VelmeraAdInfo ad) {
            events.add("clicked");
        }

        public void onAppOpenAdHidden(VelmeraAdInfo ad) {
            events.add("hidden");
        }

        public void onAppOpenAdDisplayFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
            events.add("displayFailed");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
        SdkTestEnv.init("interaction-test");
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
        sensors = shadowOf(sm);
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(accel);
        sensors.addSensor(gyro);
        // Drops the hub an earlier test left behind, so the next one is built against this test's
        // sensor shadows.
        ShakeSensorHub.instance = null;
        // A device up for a while: the shake cooldown counts from boot.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads and shows a splash ad with these extra JSON fields; the click tracker carries every macro. */
    private void show(String extra) {
        String base = server.baseUrl();
        server.setAd("{\"code\":0,\"ads\":[{\"template_id\":\"1020\",\"price\":100,\"title\":\"t\"" + extra
                + ",\"imgs\":[{\"url\":\"" + base + "media/none.png\"}],\"target_url\":\"" + base + "lp.html\""
                + ",\"imp_trackers\":[\"" + base + "imp\"],\"click_trackers\":[\"" + base + "clk" + MACROS + "\"]}]}");
        Bundle extras = new Bundle();
        extras.putString("request_url", base + "api/adx/server");
        // A bid token keeps the ad out of the pool that an earlier test may have filled.
        extras.putString(VelmeraConfig.KEY.BIDING_TOKEN, "bid-token");
        VelmeraAppOpenPlatformParams params = new VelmeraAppOpenPlatformParams("splash-unit", false, extras,
                new VelmeraAdInfo(null, "splash-unit", "", 0, 0, "", "", "", 0), 5000, container);
        LMSplashAdapter adapter = new LMSplashAdapter(new Logger());
        adapter.loadAppOpenAd(params, activity, listener);
        await("loaded");
        adapter.showAppOpenAd(params, activity, listener);
        await("displayed");
        // Runs what the show posted to the main looper, so the interaction views exist and are
        // laid out before the test touches them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void await(String event) {
        SdkTestEnv.await(event, () -> events.contains(event));
    }

    /** The hint texts stand on screen below the interaction view. */
    private void assertHint(String hint) {
        TextView main = container.findViewById(ResUtils.getId(activity, "lm_view_interaction_common_tv_hint"));
        TextView click = container.findViewById(ResUtils.getId(activity, "lm_view_interaction_common_tv_click"));
        assertTrue(main.isShown() && click.isShown());
        assertEquals(hint, main.getText().toString());
        assertEquals("跳转详情或第三方应用", click.getText().toString());
        // The click hint must sit below the main hint, not only exist.
        assertTrue(main.getTop() < click.getTop());
    }

    private long clicks() {
        return events.stream().filter("clicked"::equals).count();
    }

    /** The query of the one click tracker request the server got. */
    private String clickQuery() {
        SdkTestEnv.await("a click tracker", () -> !server.received("/clk").isEmpty());
        List<StandInAdServer.Received> got = server.received("/clk");
        // Exactly one request: a second one would mean the click was reported twice.
        assertEquals(1, got.size());
        return got.get(0).uri;
    }

    private void shake(Sensor sensor, int axis, float a, int n) throws InterruptedException {
        shake(sensor, axis, a, 0, n);
    }

    /**
     * A reading at rest, then n readings with axis alternating between +a and -a (and X between +x
     * and -x); gravity on Y (phone upright); 20 ms apart on both clocks (the detectors time their
     * windows by the wall clock).
     */
    private void shake(Sensor sensor, int axis, float a, float x, int n) throws InterruptedException {
        // This makes n + 1 readings in all, because the one at i == 0 is the reading at rest.
        for (int i = 0; i <= n; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(20);
            float[] v = sensor == accel ? new float[] {0, 9.8f, 0} : new float[3];
            // With a = 20 and n = 4 the axis reads +20, -20, +20, -20 on top of the rest value. On
            // the accelerometer and axis 0 the first is {20, 9.8, 0}.
            v[axis] += i == 0 ? 0 : i % 2 == 1 ? a : -a;
            // The sway adds to X in step with the main axis. With axis 2, a = 20 and x = 3 the
            // readings are {3, 9.8, 20}, then {-3, 9.8, -20}.
            v[0] += i == 0 ? 0 : i % 2 == 1 ? x : -x;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(v)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
    }

    @Test
    public void shakeClicksOnceWithItsAccelerationAfterTheDelayAndNotAgainWithinTheDebounce() throws InterruptedException {
        // Threshold 15 is below the 20 sent. The 1000 ms effective delay and 3000 ms debounce are
        // what the clock steps below are sized against.
        show(",\"interaction_type\":21,\"shake_threshold\":15,\"shake_mode\":2,\"shake_angle\":30"
                + ",\"shake_axis\":1,\"shake_effective_delay\":1000,\"shake_click_debounce\":3000");
        assertHint("摇一摇 或 点击图标");
        // Sent right after display, so it is still inside the 1000 ms effective delay.
        shake(accel, 0, 20, 4);
        assertEquals("a shake within the effective delay", 0, clicks());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shake(accel, 2, 20, 3, 4);
        assertEquals("a shake along Z (swaying a little along X) while the ad asks for X", 0, clicks());
        shake(accel, 0, 20, 4);
        await("clicked");
        String q = clickQuery();
        // The X macro must be filled with a number of four or more digits; sld=3 is what a shake
        // click reports.
        assertTrue(q, q.matches(".*x=[1-9]\\d{3,}&y=\\d+&z=\\d+&.*sld=3"));

        // One second after the click is inside the 3000 ms debounce.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shake(accel, 0, 20, 4);
        assertEquals("a second shake within the debounce", 1, clicks());
        // Now four seconds after the click, past the 3000 ms debounce.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shake(accel, 0, 20, 4);
        assertEquals("a shake after the debounce", 2, clicks());
    }

    @Test
    public void twistOfTheGyroscopeClicksWithTheTurnMacros() throws InterruptedException {
        show(",\"interaction_type\":22,\"twist_threshold\":5");
        // The ad request itself must declare that twist is supported.
        String request = server.received(StandInAdServer.AD_PATH).get(0).body;
        assertTrue(request, request.contains("\"supper_twist\":true"));
        // A twist ends 400 ms after it began; each adds at most a quarter of the progress.
        for (int i = 0; i < 8 && clicks() == 0; i++) {
            shake(gyro, 0, 8, 4);
            // 420 ms lets each twist reach its 400 ms end before the next one starts. The loop
            // stops at the first click, and eight tries leave room for twists that add less than a
            // quarter.
            Thread.sleep(420);
        }
        await("clicked");
        String q = clickQuery();
        // sld=5 is what a twist click reports.
        assertTrue(q, q.matches(".*tx=-?\\d+&tz=-?\\d+&tms=\\d+&sld=5"));
    }

    @Test
    public void aTwistStoppedHalfWayLeavesNoProgressToTheNextOne() throws InterruptedException {
        float[] turned = new float[2];
        for (int session = 0; session < 2; session++) {
            TwistView view = new TwistView(activity);
            // Each session gets a fresh view and a fresh ShakeManager, so only state kept
            // elsewhere could carry progress over.
            view.setMotionDelegate(new ShakeManager(activity));
            view.setTwistCallback(new TwistCallbackAdapter(null, view));
            shake(gyro, 0, 8, 4);
            turned[session] = view.getRotation();
            // Released before the next session starts, as a finished ad would be.
            view.motionDelegate.release();
            Thread.sleep(420);
        }
        assertTrue(turned[0] > 0);
        // Equal to within one degree: the second session must start from zero, not from the first
        // session's half twist.
        assertEquals("one twist turns the icon as far in each session", turned[0], turned[1], 1f);
    }

    @Test
    public void swipeInTheLowerHalfClicksButAShortOneOrOneAboveDoesNot() {
        show(",\"interaction_type\":23");
        assertHint("向上滑动");
        View root = container.findViewById(ResUtils.getId(activity, "lm_root_view"));
        // Near the left edge and at nine tenths of the height, which is in the lower half. On a
        // 1000 px root that is y = 900.
        int x = root.getWidth() / 10;
        int y = root.getHeight() * 9 / 10;
        // A 20 px swipe is too short to count.
        swipe(root, x, y, 20);
        // A 150 px swipe that starts at four tenths of the height begins above the lower half. On
        // a 1000 px root it runs from 400 to 250.
        swipe(root, x, root.getHeight() * 4 / 10, 150);
        assertEquals(0, clicks());
        swipe(root, x, y, 150);
        await("clicked");
        String q = clickQuery();
        // A slide reports an sld from 2 to 9.
        assertTrue(q, q.matches(".*sld=[2-9]"));
    }

    /**
     * Down, move, up within 100 ms, all moving straight up by up pixels; up = 0 makes a tap.
     */
    private void swipe(View root, int x, int y, int up) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - up, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - up, 0));
    }

    @Test
    public void buttonAndTapsInTheClickRegionArePlainClicksButATapOutsideIsNot() {
        show(",\"interaction_type\":24,\"full_click_list\":[0,0,100,40]");
        View root = container.findViewById(ResUtils.getId(activity, "lm_root_view"));
        // A tap at nine tenths of the height falls outside the click region.
        swipe(root, root.getWidth() / 10, root.getHeight() * 9 / 10, 0);
        assertEquals(0, clicks());
        // A tap at one fifth of the height falls inside the click region and counts as a plain
        // click (sld=1).
        swipe(root, root.getWidth() / 10, root.getHeight() / 5, 0);
        await("clicked");
        String q = clickQuery();
        assertTrue(q, q.endsWith("sld=1"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // performClick returns true only when the button has a click listener.
        assertTrue(container.findViewById(ResUtils.getId(activity, "intercept_button_ripple_border_view")).performClick());
        assertEquals(2, clicks());
    }
}
