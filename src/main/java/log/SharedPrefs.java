package log;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * String store over one SharedPreferences file. A list is kept in its own file named after its key,
 * one entry per index, so getAll(key) gives it back.
 */
public class SharedPrefs {

    private Context context;
    private String name;
    private SharedPreferences sp;

    public SharedPrefs(Context context, String name) {
        this.context = context;
        this.name = name;
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit writes before returning. Its result is not checked.
        sp.edit().putString(key, value).commit();
    }

    /**
     * A missing key gives "".
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }

    public void putList(String key, ArrayList<String> list) {
        // The file is cleared first, so a shorter list leaves no old indexes behind.
        SharedPreferences.Editor editor = listPrefs(key).edit().clear();
        for (int i = 0; i < list.size(); i++) {
            // A null entry removes its index instead of storing it.
            editor.putString(String.valueOf(i), list.get(i));
        }
        editor.commit();
    }

    public Map<String, ?> getAll(String key) {
        // Keys are "0", "1" and so on as strings, and the map gives no order. Sort by the number
        // to rebuild the list.
        return listPrefs(key).getAll();
    }

    private SharedPreferences listPrefs(String key) {
        // Lists live in their own file, so remove on the main file does not touch them.
        return context.getSharedPreferences(name + "_" + key, Context.MODE_PRIVATE);
    }
}
