/*
 * Robolectric tests of device-info collection, run both through the Unity wrapper's start and
 * through a direct collect call. All tests share the DeviceInfo singleton, so they use unique
 * names and fixed waits to keep one test's background collection from leaking into the next.
 * Results are read back per kind with getInfo after the main looper is pumped.
 */
package com.android.deviceinfo.common;

import static com.android.deviceinfo.common.DeviceInfo.INFO_ENUM.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.android.deviceinfo.common.listeners.DeviceInfoListener;
import com.android.deviceinfo.utilities.SystemPropertiesProxy;
import com.galnelix.adtoappunitywrapper.AdToAppUnity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same instance in every test, so the maps it stores survive from one test to the next.
     */
    private final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

    @Test
    public void enabledCollectionThroughUnityKeepsBothKinds() throws Exception {
        // New each run: the singleton keeps earlier tests' maps.
        String name = "test-" + System.nanoTime();
        // Seeds an operator-name property and an accelerometer sensor with the unique name, so
        // only data from this run can pass the checks.
        SystemPropertiesProxy.set("gsm.operator.alpha", name);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensor).setName(name);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);

        startThroughUnity(true);

        // Checks the sensors map by key, so sensors left over from earlier runs cannot satisfy the
        // wait.
        await(() -> deviceInfo.getInfo(SENSORS) != null && deviceInfo.getInfo(SENSORS).containsKey(name));
        assertEquals(name, deviceInfo.getInfo(COMMON).get("properties").get("gsm.operator.alpha"));
    }

    @Test
    public void disabledCollectsNothing() throws Exception {
        // A condition that never holds makes await run all 100 rounds, about 2 s.
        await(() -> false); // lets a collection of an earlier test finish
        Object before = deviceInfo.getInfo(COMMON);
        startThroughUnity(false);
        await(() -> false);
        // assertSame rather than equals: a new collection would have stored a new COMMON map
        // object.
        assertSame(before, deviceInfo.getInfo(COMMON));
    }

    @Test
    public void eachKindIsReportedOnMainUnderTheRequestNameAndNoSensorsFails() throws Exception {
        List<String> reports = new ArrayList<>();
        deviceInfo.collect("req", new DeviceInfoListener() {
            public void onSuccess(String name, DeviceInfo.INFO_ENUM kind) {
                add(name + " " + kind);
            }

            public void onError(String name, Throwable e) {
                add(name + " " + e);
            }

            public void onFailed(String name) {
                add(name + " failed");
            }

            void add(String report) {
                // Marks a report that arrives off the main looper, so the expected list fails if
                // callbacks are not delivered on main.
                reports.add(Looper.myLooper() == Looper.getMainLooper() ? report : report + " off main");
            }
        });
        await(() -> reports.size() == 2);
        // With no sensor registered in this test, COMMON succeeds and the sensors kind reports
        // onFailed, both under the request name.
        assertEquals(List.of("req COMMON", "req failed"), reports);
    }

    private static void startThroughUnity(boolean collect) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        AdToAppUnity.enableDeviceInfoCollect(collect);
        AdToAppUnity.start(activity, "interstitial", "demo-sdk-key");
    }

    /** Runs the main looper until the condition holds, at most 2 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each 20 ms sleep and idle, so it returns at once if the
        // condition already holds; it never fails by itself and leaves that to the caller's
        // assertions.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
