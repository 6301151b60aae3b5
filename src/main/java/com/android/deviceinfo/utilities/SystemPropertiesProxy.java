/*
 * Reads and writes Android system properties by reflectively calling the hidden
 * android.os.SystemProperties class. The Context-taking methods look the method up again on every
 * call, and the getters among them load the class through the context's class loader. The
 * Context-free methods resolve it once with Class.forName and keep the Method in a static field.
 * Failures are swallowed and become the caller's default or an empty string. Only the
 * Context-taking methods let an IllegalArgumentException escape.
 */
package com.android.deviceinfo.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Reflective access to android.os.SystemProperties.
 */
public class SystemPropertiesProxy {
    /**
     * Log tag, used only by the two Context-taking get overloads; the other methods fail without
     * logging.
     */
    private static final String TAG = "SystemPropsProxy";
    /**
     * Lazily cached handles for the Context-free methods; each stays null until its method first
     * resolves it, and a failed lookup leaves it null so the next call retries.
     */
    private static Method SystemProperties_get = null;
    private static Method SystemProperties_getInt = null;
    private static Method SystemProperties_getLong = null;
    private static Method SystemProperties_getBoolean = null;
    private static Method SystemProperties_set = null;

    /**
     * Static helpers only; no instances.
     */
    private SystemPropertiesProxy() {
    }

    /**
     * Returns the property's value, or an empty string when the class or method can't be found or
     * the call fails.
     */
    public static String get(Context context, String key) throws IllegalArgumentException {
        String ret = "";
        try {
            // A null context throws NullPointerException here, which the generic catch turns into
            // the logged empty result.
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class};
            // getMethod sees public methods only, so a non-public get ends in
            // NoSuchMethodException and the empty result.
            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters
            Object[] params = new Object[1];
            // A null key makes this copy throw NullPointerException before any call is made, also
            // yielding the empty string.
            params[0] = new String(key);
            // The method is static, so the Class passed as receiver is ignored.
            ret = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            // Only an IllegalArgumentException raised by invoke itself, such as an argument
            // mismatch, arrives here; one thrown inside SystemProperties is wrapped in
            // InvocationTargetException and swallowed below.
            throw iAE;
        } catch (Exception e) {
            ret = "";
            Log.e(TAG, "Failed get property " + key, e);
        }
        return ret;
    }

    /**
     * Like get above, but def is both passed to SystemProperties as its fallback and returned when
     * reflection fails.
     */
    public static String get(Context context, String key, String def) throws IllegalArgumentException {
        String ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class, String.class};
            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters
            Object[] params = new Object[2];
            params[0] = new String(key);
            // With a null def this copy throws NullPointerException, so the catch logs an error
            // and the method returns null.
            params[1] = new String(def);
            ret = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
            Log.e(TAG, "Failed get property " + key, e);
        }
        return ret;
    }

    /**
     * @param key : key to lookup
     * @param def : default value to return
     * @return the key parsed as an integer, or def if it cannot be parsed
     */
    public static Integer getInt(Context context, String key, int def) throws IllegalArgumentException {
        // Same pattern as get, but failures are not logged; for example, if loading the class
        // fails, getInt(ctx, key, 5) returns 5.
        Integer ret = new Integer(def);
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class, int.class};
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //Parameters
            Object[] params = new Object[2];
            params[0] = new String(key);
            // The boxed Integer is unboxed by invoke to match the int parameter.
            params[1] = new Integer(def);
            ret = (Integer) getInt.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * @param key : key to lookup
     * @param def : default value to return
     * @return the key parsed as a long, or def if it cannot be parsed
     */
    public static Long getLong(Context context, String key, long def) throws IllegalArgumentException {
        // Long counterpart of getInt, with the same fallback to def and no logging.
        Long ret = new Long(def);
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class, long.class};
            Method getLong = SystemProperties.getMethod("getLong", paramTypes);
            //Parameters
            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new Long(def);
            ret = (Long) getLong.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * @param key : key to lookup
     * @param def : default value to return
     * @return the key parsed as a boolean, or def if it cannot be parsed
     */
    public static Boolean getBoolean(Context context, String key, boolean def) throws IllegalArgumentException {
        // Boolean counterpart of getInt, with the same fallback to def and no logging.
        Boolean ret = new Boolean(def);
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class, boolean.class};
            Method getBoolean = SystemProperties.getMethod("getBoolean", paramTypes);
            //Parameters
            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new Boolean(def);
            ret = (Boolean) getBoolean.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Set the value for the given key.
     */
    public static void set(Context context, String key, String val) throws IllegalArgumentException {
        try {
            // Opened and closed apart from the write, so that a device without the file still
            // gets the property set.
            new DexFile(new File("/system/app/Settings.apk")).close();
        } catch (IOException ignored) {
        }
        // Any exception other than IllegalArgumentException is dropped silently, so the caller
        // gets no sign of whether the property was written.
        try {
            ClassLoader cl = context.getClassLoader();

            // Resolved through this class's own loader with Class.forName, not through the
            // context's loader used by the getters.
            Class SystemProperties = Class.forName("android.os.SystemProperties");

            //Parameters Types
            Class[] paramTypes = {String.class, String.class};
            Method set = SystemProperties.getMethod("set", paramTypes);

            //Parameters
            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new String(val);
            // The static set's return value is discarded; a null key or val fails in the copies
            // above and is swallowed.
            set.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
    }

    /**
     * Writes without a Context; getDeclaredMethod plus setAccessible reach the method even if it
     * isn't public, and any Throwable, including Errors, is ignored.
     */
    @SuppressLint("PrivateApi")
    public static void set(String key, String value) {
        try {
            if (SystemProperties_set == null) {
                SystemProperties_set = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("set", String.class, String.class);
                SystemProperties_set.setAccessible(true);
            }
            // A null receiver is accepted because the method is static.
            SystemProperties_set.invoke(null,
                    new Object[]{key, value});
        } catch (Throwable e) {
            // ignore!
        }
    }

    /**
     * Returns the value, or an empty string when lookup or the call fails, including exceptions
     * thrown inside SystemProperties, which invoke wraps.
     */
    @SuppressLint("PrivateApi")
    public static String get(String key) {
        try {
            if (SystemProperties_get == null) {
                SystemProperties_get = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("get", String.class);
                SystemProperties_get.setAccessible(true);
            }
            return (String) SystemProperties_get.invoke(null,
                    new Object[]{key});

        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The boxed result is unboxed to int; any failure, for example a missing method, returns def
     * unchanged.
     */
    @SuppressLint("PrivateApi")
    public static int getInt(String key, int def) {
        try {
            if (SystemProperties_getInt == null) {
                SystemProperties_getInt = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("getInt", String.class, int.class);
                SystemProperties_getInt.setAccessible(true);
            }
            // def travels in the Object array as an Integer and is unboxed again by invoke.
            return ((Integer) SystemProperties_getInt.invoke(null,
                    new Object[]{key, def})).intValue();
        } catch (Throwable e) {
            return def;
        }
    }

    /**
     * Long counterpart of getInt(String, int); any failure returns def.
     */
    @SuppressLint("PrivateApi")
    public static long getLong(String key, long def) {
        try {
            if (SystemProperties_getLong == null) {
                SystemProperties_getLong = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("getLong", String.class, long.class);
                SystemProperties_getLong.setAccessible(true);
            }
            return ((Long) SystemProperties_getLong.invoke(null,
                    new Object[]{key, def})).longValue();
        } catch (Throwable e) {
            return def;
        }
    }

    /**
     * Boolean counterpart of getInt(String, int); any failure returns def.
     */
    @SuppressLint("PrivateApi")
    public static boolean getBoolean(String key,
                                     boolean def) {
        try {
            if (SystemProperties_getBoolean == null) {
                SystemProperties_getBoolean = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("getBoolean", String.class, boolean.class);
                SystemProperties_getBoolean.setAccessible(true);
            }
            return ((Boolean) SystemProperties_getBoolean.invoke(null,
                    new Object[]{key, def})).booleanValue();
        } catch (Throwable e) {
            return def;
        }
    }

}
