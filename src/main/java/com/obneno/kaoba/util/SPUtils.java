/*
 * Keeps key-value data in the private SharedPreferences file "u_buy" through a lazily created,
 * process-wide instance. One Editor is created in the constructor and reused by every write, and
 * each add method commits synchronously, so the value is on disk when the call returns. Objects
 * are stored as Gson JSON strings, and lists are spread over a count key plus one key per index.
 */
package com.obneno.kaoba.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SPUtils {

    private SharedPreferences share;// 存储数据对象
    private SharedPreferences.Editor edit;// 编辑spf对象
    private static final String NAME = "u_buy";// 命名
    /**
     * volatile lets the double-checked init in init() see a fully constructed instance from any
     * thread.
     */
    private static volatile SPUtils spUtils;// 单例

    // 单例初始化
    public static SPUtils init(Context ctx) {
        if (spUtils == null) {
            synchronized (SPUtils.class) {// 多线程安全
                if (spUtils == null) {
                    spUtils = new SPUtils(ctx);
                }
            }
        }
        return spUtils;
    }

    // 构造方法
    public SPUtils(Context cc) {
        share = cc.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        edit = share.edit();
    }

    // 数据全清
    public void clear() {
        edit.clear();
        edit.commit();
    }

    // 添加String方法
    public void addStringData(String key, String value) {
        edit.putString(key, value);
        edit.commit();
    }

    // 获取String方法
    public String getStringData(String key) {
        // Getters fall back to fixed defaults for missing keys: "" for String, false for Boolean,
        // 0 for Long and Float, -1 for Int, and null for string sets.
        String nameString = share.getString(key, "");
        return nameString;
    }

    // 获取String方法（带默认值）
    public String getStringData(String key, String defValue) {
        String nameString = share.getString(key, defValue);
        return nameString;
    }

    // 添加boolean方法
    public void addBooleanData(String key, Boolean value) {
        edit.putBoolean(key, value);
        edit.commit();
    }

    public Boolean getBooleanData(String key) {
        Boolean nameBoolean = share.getBoolean(key, false);
        return nameBoolean;
    }

    // 获取boolean方法
    public Boolean getBooleanData(String key, boolean value) {
        Boolean nameBoolean = share.getBoolean(key, value);
        return nameBoolean;
    }

    // 添加Long方法
    public void addLongData(String key, Long value) {
        edit.putLong(key, value);
        edit.commit();
    }

    // 获取Long方法
    public Long getLongData(String key) {
        Long nameLong = share.getLong(key, 0);
        return nameLong;
    }

    // 添加Float方法
    public void addFloatData(String key, Float value) {
        edit.putFloat(key, value);
        edit.commit();
    }

    // 获取Float方法
    public Float getFloatData(String key) {
        Float nameFloat = share.getFloat(key, 0);
        return nameFloat;
    }

    // 添加Int方法
    public void addIntData(String key, Integer value) {
        edit.putInt(key, value);
        edit.commit();
    }

    // 获取Int方法
    public Integer getIntData(String key) {
        Integer nameInt = share.getInt(key, -1);
        return nameInt;
    }

    // 添加StringSetg方法
    public void addStringSetData(String key, Set<String> sets) {
        edit.putStringSet(key, sets);
        edit.commit();
    }

    // 获取Set方法
    public Set<String> getStringSetData(String key) {
        Set<String> stringSet = share.getStringSet(key, null);
        return stringSet;
    }

    // 添加Object方法
    public void addObject(String key, Object value) {
        // A null object is stored as an empty string, the same value getStringData returns for a
        // missing key.
        if (value == null) {
            addStringData(key, "");
        } else {
            Gson mGson = new Gson();
            String json = mGson.toJson(value);
            addStringData(key, json);
        }
    }

    /**
     * 描述：保存List
     *
     * @param key   the tag
     * @param datas the datas
     */
    public void addListData(String key, List<String> datas) {
        // Example: key "tags" with ["a","b"] stores tags=2, tags0="a" and tags1="b"; getListData
        // reads back only as many index keys as the stored count says.
        int size = datas.size();
        edit.putInt(key, size);

        for (int i = 0; i < datas.size(); i++) {
            edit.remove(key + i);
            edit.putString(key + i, datas.get(i));
        }
        edit.commit();
    }

    /**
     * 描述：获取List
     *
     * @param key the tag
     * @return the list
     */
    public List<String> getListData(String key) {
        List<String> datas = new ArrayList<String>();
        // The stored count drives the loop, so a missing key gives 0 and an empty list, and a
        // missing index key adds null.
        int size = share.getInt(key, 0);

        for (int i = 0; i < size; i++) {
            datas.add(share.getString(key + i, null));
        }
        return datas;
    }


}
