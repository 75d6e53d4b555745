/*
 * Singleton holding two groups of settings in private SharedPreferences. The attention list lives
 * in the file "attentionList" as two JSON entries: "data", the list of beans, and "keys", a map
 * from path id to path name used to check membership. Saving and removing both read the two
 * entries, change them in memory and write both back through Gson. Plugin settings sit in a
 * separate file, "useMacnetsPlugin". Each call rereads the preferences, so nothing is cached
 * between calls.
 */
package com.melvivan.oam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvivan.android.bean.MyAttationItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharedPrefrenceUtils {

    /**
     * Created eagerly; the class has no fields, so every caller shares this one instance without
     * shared state.
     */
    private static final SharedPrefrenceUtils ourInstance = new SharedPrefrenceUtils();

    public static SharedPrefrenceUtils getInstance() {
        return ourInstance;
    }

    private SharedPrefrenceUtils() {
    }

    public boolean saveFavDevice(Context context, MyAttationItemBean bean) {
        boolean hasSave = false;
        Gson gson = new Gson();
        ArrayList<MyAttationItemBean> favList;
        // Each call parses a new list, so adding to it changes nothing stored until it is written
        // back.
        favList = getMyAttentionItemList(context);
        favList.add(bean);
        Map<String, String> keyMaps = getKeys(context);
        // Duplicates are detected through the keys map, not the list; if the pathId is already a
        // key, false is returned and nothing is written.
        if (!keyMaps.containsKey(bean.getPathId())) {
            keyMaps.put(bean.getPathId(), bean.getPathName());
            String json = gson.toJson(favList);
            String keysJson = gson.toJson(keyMaps);
            SharedPreferences sp = context.getSharedPreferences("attentionList", Context.MODE_PRIVATE);
            // Each commit writes synchronously, so the data entry is stored before the keys entry.
            sp.edit().putString("data", json).commit();
            sp.edit().putString("keys", keysJson).commit();
            hasSave = true;
        }
        return hasSave;
    }

    public ArrayList<MyAttationItemBean> getMyAttentionItemList(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("attentionList", Context.MODE_PRIVATE);
        // The "[]" default makes a fresh store parse to an empty list; the null check covers
        // stored text that Gson parses to null, such as an empty string.
        String json = sharedPreferences.getString("data", "[]");
        Gson gson = new Gson();
        ArrayList<MyAttationItemBean> beans = gson.fromJson(json, new TypeToken<ArrayList<MyAttationItemBean>>() {
        }.getType());
        if (beans == null)
            beans = new ArrayList<>();
        return beans;
    }

    public Map<String, String> getKeys(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("attentionList", Context.MODE_PRIVATE);
        // As with the list, "{}" gives an empty map when nothing is stored, and a null parse
        // becomes a new HashMap.
        String json = sharedPreferences.getString("keys", "{}");
        Gson gson = new Gson();
        Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        if (map == null)
            map = new HashMap<>();
        return map;
    }

    public void removeAttention(Context context, MyAttationItemBean bean) {

        Gson gson = new Gson();
        ArrayList<MyAttationItemBean> myAttationItemBeans = getMyAttentionItemList(context);
        Map<String, String> keys = getKeys(context);
        if (keys.containsKey(bean.getPathId())) {
            // pos is incremented before each comparison, so on a match it holds that item's
            // zero-based index; with an empty list it stays -1 and the list is left unchanged.
            int pos = -1;
            for (MyAttationItemBean item : myAttationItemBeans) {
                pos++;
                if (item.getPathId().equals(bean.getPathId())) {
                    break;
                }
            }
            if (pos != -1) myAttationItemBeans.remove(pos);
            // The key is removed whenever it was present, and both entries are rewritten
            // afterwards.
            keys.remove(bean.getPathId());
            String listJson = gson.toJson(myAttationItemBeans);
            String keysJson = gson.toJson(keys);
            SharedPreferences sp = context.getSharedPreferences("attentionList", Context.MODE_PRIVATE);
            sp.edit().putString("data", listJson).commit();
            sp.edit().putString("keys", keysJson).commit();
        }

    }

    public void savePluginEnable(Context context, boolean isEnable) {
        SharedPreferences sp = context.getSharedPreferences("useMacnetsPlugin", Context.MODE_PRIVATE);
        sp.edit().putBoolean("enablePlugin", isEnable).commit();
    }

    public boolean getPluginEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences("useMacnetsPlugin", Context.MODE_PRIVATE);
        // Returns false until savePluginEnable has stored a value.
        return sp.getBoolean("enablePlugin", false);
    }

    public void savePluginAccount(Context context, String account, String domain, String password) {
        SharedPreferences sp = context.getSharedPreferences("useMacnetsPlugin", Context.MODE_PRIVATE);
        // All three values go in one editor and are committed together.
        sp.edit().putString("account", account).putString("domain", domain).putString("password", password).commit();
    }

    public String getMacnetsAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("useMacnetsPlugin", Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved; the domain and password getters
        // below do the same.
        return sp.getString("account", "");
    }

    public String getMacnetsDomain(Context context) {
        SharedPreferences sp = context.getSharedPreferences("useMacnetsPlugin", Context.MODE_PRIVATE);
        return sp.getString("domain", "");
    }

    public String getMacnetsPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences("useMacnetsPlugin", Context.MODE_PRIVATE);
        return sp.getString("password", "");
    }


}
