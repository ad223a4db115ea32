package com.brasavel.utils;

import android.util.Log;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirDeleteCallback;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.base.App;

import java.lang.reflect.Type;

/**
 * Thin wrapper over the Reservoir disk cache. Most methods catch and log exceptions instead of
 * passing them to the caller.
 */
public class ReservoirUtils {

    private static final String TAG = "ReservoirUtils";
    private static ReservoirUtils instance;
    private boolean initialized;

    public ReservoirUtils() {
        try {
            // 2097152 bytes = 2 MB cache size. An init failure is logged and retried on the next
            // getInstance call; until then later calls may throw, and most wrappers catch that.
            Reservoir.init(App.appContext, 2097152);
            initialized = true;
        } catch (Exception e) {
            Log.e(TAG, "Reservoir init failed", e);
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance and run Reservoir.init once
     * through this path, unless that init failed.
     */
    public synchronized static ReservoirUtils getInstance(){
        if(instance == null || !instance.initialized){
            instance = new ReservoirUtils();
        }
        return instance;
    }

    public void putAsync(final String key, final Object object) {
        // A null object is dropped without storing anything and without any callback.
        if (object != null) {
            Reservoir.putAsync(key, object, new ReservoirPutCallback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "Put success: key=" + key + " object="
                            + object.getClass());
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public boolean contains(String key) {
        boolean result = false;
        try {
            result = Reservoir.contains(key);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    public void delete(String key) {
        try {
            // contains() returns false on error, so a failed lookup skips the delete.
            if (contains(key)) {
                Reservoir.delete(key);
            }
        } catch (Exception e) {
            LogUtils.e("删除失败[key:" + key + "],error:" + e);
            e.printStackTrace();
        }
    }

    public void deleteAsync(String key, ReservoirDeleteCallback callback) {
        if (contains(key)) {
            Reservoir.deleteAsync(key, callback);
        }
    }

    public void refreshAsync(final String key, final Object object) {
        if (contains(key)) {
            // The put runs inside the delete's success callback so it only happens after the old
            // entry is gone. If the delete fails, nothing new is stored.
            Reservoir.deleteAsync(key, new ReservoirDeleteCallback() {
                @Override
                public void onSuccess() {
                    putAsync(key, object);
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            });
        } else {
            putAsync(key, object);
        }
    }

    public void refresh(String key, Object object){
        try {
            if (contains(key))
                Reservoir.delete(key);
            Reservoir.put(key, object);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("保存失败[key:" + key+",val:"+object + "] error:" + e);
        }
    }

    /**
     * Returns null when the key is missing or the read fails.
     */
    public <T> T get(String key, Type typeOfT) {
        T result = null;
        try {
            result = Reservoir.get(key, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns defValue when the key is absent or reading or converting throws.
     */
    public <T> T get(String key, Type typeOfT, T defValue) {
        try {
            if (contains(key))
                defValue = Reservoir.get(key, typeOfT);
        } catch (Exception e) {
            LogUtils.e("获取[key:" + key + "]报错：" + e);
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * No contains() check here. Missing keys and errors are reported through the callback.
     */
    public <T> void get(String key, Type typeOfT, ReservoirGetCallback<T> callback) {
        Reservoir.getAsync(key, typeOfT, callback);
    }

}
