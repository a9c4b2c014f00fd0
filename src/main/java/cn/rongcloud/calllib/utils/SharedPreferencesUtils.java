/*
 * Wraps one private SharedPreferences file in a lazily created singleton. init must run with a
 * Context before any read or write has effect. Until then, every method logs an error and returns
 * a fallback, which for several getters differs from the caller's default. Writes use apply, so
 * the change shows in memory at once and is written to disk in the background. RCCallTimer stores
 * its round-trip time and clock offset here.
 */
package cn.rongcloud.calllib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences read and write helper
 */
public class SharedPreferencesUtils {
    /**
     * Initialization on demand holder
     */
    private static class Holder {
        /**
         * The holder idiom gives lazy, once-only creation through JVM class initialisation.
         */
        static SharedPreferencesUtils instance = new SharedPreferencesUtils();
    }

    public static SharedPreferencesUtils getInstance() {
        return Holder.instance;
    }

    /**
     * Create the SharedPreferences file in private mode. It is created automatically if it does not exist.
     */
    public synchronized void init(Context context) {
        // Only the first call opens the file, and later Contexts are ignored. synchronized stops
        // concurrent init calls from racing on the check.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(CALL_LIB_2_SP_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 存入String
     */
    public String put(String key, String value) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|value|desc", key, value, "put");
            // Before init this returns "" instead of echoing value.
            return "";
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply gives no failure result, so the returned value is the input echoed back, not a
        // stored value read back.
        editor.apply();
        return value;
    }


    /**
     * 存入Long
     */
    public long put(String key, Long value) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|value|desc", key, value, "put");
            // -1 is the uninitialised fallback. A null Long is unboxed at putLong below and throws
            // NullPointerException.
            return -1;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
        return value;
    }


    /**
     * 存入Boolean
     */
    public boolean put(String key, Boolean value) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|value|desc", key, value, "put");
            // false is returned before init, whatever value was passed.
            return false;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return value;
    }


    public String getString(String key) {

        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|desc", key, "getString");
            // Before init and for a missing key alike, the result is "", so neither can be told
            // apart from a stored empty string.
            return "";
        }
        return sharedPreferences.getString(key, "");
    }


    public Boolean getBoolean(String key) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|desc", key, "getBoolean");
            // The result is boxed to Boolean, and false is returned both before init and for a
            // missing key.
            return false;
        }
        return sharedPreferences.getBoolean(key, false);
    }


    public Long getLong(String key) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|desc", key, "getLong");
            // 0L is returned both before init and for a missing key.
            return 0L;
        }
        return sharedPreferences.getLong(key, 0L);
    }


    /**
     * 存入int
     */
    public void putInt(String key, int value) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|value|desc", key, value, "putInt");
            // The void writers drop the value silently after logging, so callers get no signal
            // that nothing was saved.
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 存入String
     */
    public void putString(String key, String value) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|value|desc", key, value, "putString");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 存入float
     */
    public void putFloat(String key, float value) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|value|desc", key, value, "putFloat");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * 存入boolean
     */
    public void putBool(String key, boolean value) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|value|desc", key, value, "putBool");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    public int getInt(String key, int defaultValue) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|defaultValue|desc", key, defaultValue, "getInt");
            // Before init this returns -1, not defaultValue. Example: getInt("k", 5) gives -1
            // before init but 5 after init when the key is absent.
            return -1;
        }
        return sharedPreferences.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|defaultValue|desc", key, defaultValue, "getString");
            // Before init this returns "" rather than the supplied default.
            return "";
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|defaultValue|desc", key, defaultValue, "getFloat");
            // Before init this returns 0f rather than the supplied default.
            return 0f;
        }
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public boolean getBool(String key, boolean defaultValue) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|defaultValue|desc", key, defaultValue, "getBool");
            // Before init this returns false rather than the supplied default.
            return false;
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        if (sharedPreferences == null) {
            CallReportUtil.libError("SharedPreferencesUtils", "key|desc", key, "remove");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing a key that is absent has no effect, and the removal is applied asynchronously
        // like the writes.
        editor.remove(key);
        editor.apply();
    }

    /**
     * Stays null until init, and every method checks it first.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Renaming this file would leave values written under the old name unreachable.
     */
    private static final String CALL_LIB_2_SP_NAME = "CallLib2SP";// SP File name
}
