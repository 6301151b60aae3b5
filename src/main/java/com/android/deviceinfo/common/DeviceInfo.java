/*
 * Gathers two kinds of device information on a background thread and caches each one under
 * INFO_ENUM as a map of maps. COMMON holds the Build fields, the Build.VERSION fields and selected
 * system properties; SENSORS holds one entry per sensor. collect() runs collectCommon and then
 * collectSensors, and each result or exception goes through report(). report() posts to the main
 * looper, where the map is stored in mInfo and the listener is told. getInfo reads that cache from
 * any thread, so it returns null for a kind until that kind's first report has run on the main
 * thread.
 */
package com.android.deviceinfo.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.deviceinfo.common.listeners.AsyncTaskCollectInfoListener;
import com.android.deviceinfo.common.listeners.DeviceInfoListener;
import com.android.deviceinfo.utilities.SystemPropertiesProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the device's common info (Build fields and system properties) and its sensors in the
 * background, keeps the last map of each kind and reports each kind on the main thread.
 */
public class DeviceInfo {

    public enum INFO_ENUM {
        COMMON, SENSORS
    }

    /**
     * The system properties read into the "properties" map of the common info.
     */
    private static final String[] PROPERTIES = {"ro.product.locale", "persist.sys.timezone",
            "ro.build.characteristics", "gsm.operator.alpha", "gsm.sim.operator.iso-country"};

    /**
     * Created on the first getInstance call and kept afterwards; later calls ignore the context
     * they pass.
     */
    private static DeviceInfo sInstance;

    /**
     * Always the application context, since getInstance passes getApplicationContext(), so the
     * static instance does not hold an activity.
     */
    private final Context mContext;
    /**
     * A concurrent map because getInfo may run on any thread while report() writes on the main
     * thread. A new collection replaces the earlier map of the same kind.
     */
    private final ConcurrentHashMap<INFO_ENUM, HashMap<String, HashMap<String, String>>> mInfo =
            new ConcurrentHashMap<>();

    private DeviceInfo(Context context) {
        mContext = context;
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * @return the last map collected of this kind, or null before one was collected
     */
    public HashMap<String, HashMap<String, String>> getInfo(INFO_ENUM kind) {
        return mInfo.get(kind);
    }

    /**
     * Collects both kinds on a background thread. Each kind is reported to the listener under
     * requestName: onSuccess, onFailed when its map is empty, onError when collecting it threw.
     */
    public void collect(final String requestName, final DeviceInfoListener listener) {
        final AsyncTaskCollectInfoListener collectListener = new AsyncTaskCollectInfoListener() {
            @Override
            public void onFinishedCommon(HashMap<String, HashMap<String, String>> commonInfoMap) {
                report(INFO_ENUM.COMMON, commonInfoMap, null, requestName, listener);
            }

            @Override
            public void onFinishedSensors(HashMap<String, HashMap<String, String>> sensorsInfoMap) {
                report(INFO_ENUM.SENSORS, sensorsInfoMap, null, requestName, listener);
            }
        };
        // One thread per collect() call. The two kinds run one after the other in separate try
        // blocks, so a failure in the common info is reported and the sensors are still collected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    collectListener.onFinishedCommon(collectCommon());
                } catch (Exception e) {
                    report(INFO_ENUM.COMMON, null, e, requestName, listener);
                }
                try {
                    collectListener.onFinishedSensors(collectSensors());
                } catch (Exception e) {
                    report(INFO_ENUM.SENSORS, null, e, requestName, listener);
                }
            }
        }, "DeviceInfo").start();
    }

    /**
     * Keeps the map and tells the listener, both on the main thread.
     */
    private void report(final INFO_ENUM kind, final HashMap<String, HashMap<String, String>> info,
                        final Exception error, final String requestName, final DeviceInfoListener listener) {
        // Posting to the main looper puts every cache update and listener call on the main thread,
        // in the order the worker reported them: COMMON before SENSORS.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // On error the cached map of that kind is left as it was, so a failed collection
                // never stores null.
                if (error != null) {
                    listener.onError(requestName, error);
                    return;
                }
                // An empty map is still stored, so getInfo then returns an empty map rather than
                // null, and the listener hears onFailed.
                mInfo.put(kind, info);
                if (info.isEmpty()) {
                    listener.onFailed(requestName);
                } else {
                    listener.onSuccess(requestName, kind);
                }
            }
        });
    }

    /**
     * @return "build" and "version": the public static fields of Build and Build.VERSION;
     * "properties": the PROPERTIES keys and their values ("" when unset)
     */
    private HashMap<String, HashMap<String, String>> collectCommon() throws IllegalAccessException {
        HashMap<String, HashMap<String, String>> common = new HashMap<>();
        common.put("build", staticFields(Build.class));
        common.put("version", staticFields(Build.VERSION.class));
        HashMap<String, String> properties = new HashMap<>();
        for (String key : PROPERTIES) {
            properties.put(key, SystemPropertiesProxy.get(mContext, key));
        }
        common.put("properties", properties);
        return common;
    }

    /**
     * Reads every public static field, including constants and inherited fields. Array values go
     * through Arrays.toString, so they print as "[a, b]" rather than as an array identity, and a
     * null value becomes "null".
     */
    private static HashMap<String, String> staticFields(Class<?> cls) throws IllegalAccessException {
        HashMap<String, String> fields = new HashMap<>();
        for (Field field : cls.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                Object value = field.get(null);
                fields.put(field.getName(), value instanceof Object[]
                        ? Arrays.toString((Object[]) value) : String.valueOf(value));
            }
        }
        return fields;
    }

    /**
     * @return one map per sensor, under its name: name, vendor, type, version, maximumRange,
     * resolution, power, minDelay
     */
    private HashMap<String, HashMap<String, String>> collectSensors() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        HashMap<String, HashMap<String, String>> sensors = new HashMap<>();
        // Sensors are keyed by name, so when two sensors share a name only the one listed last is
        // kept.
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            HashMap<String, String> values = new HashMap<>();
            values.put("name", sensor.getName());
            values.put("vendor", sensor.getVendor());
            values.put("type", String.valueOf(sensor.getType()));
            values.put("version", String.valueOf(sensor.getVersion()));
            values.put("maximumRange", String.valueOf(sensor.getMaximumRange()));
            values.put("resolution", String.valueOf(sensor.getResolution()));
            values.put("power", String.valueOf(sensor.getPower()));
            values.put("minDelay", String.valueOf(sensor.getMinDelay()));
            sensors.put(sensor.getName(), values);
        }
        return sensors;
    }
}
