/*
 * Reads and writes booleans, strings and %-separated string lists in the private "mypref"
 * SharedPreferences file. Each call fetches the file again and keeps it in the public fields,
 * which therefore hold only the most recent handle.
 */
package app.betting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class PrefStore {
	
	public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

	public Boolean getBooleanPref(Context context, String key, boolean defaultValue) {
		prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    return prefs.getBoolean(key, defaultValue);
	}
	
	public ArrayList<String> getListPref(Context context, String key) {
		prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    String list = prefs.getString(key, "");
	    // A missing or empty value gives an empty list, and anything else is split on "%". For
	    // example, "a%b" gives [a, b] and "a%%" gives [a], since trailing empty parts are dropped.
	    // An item containing "%" comes back split apart.
	    return list.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(list.split("%")));
	}
	
	public String getStringPref(Context context, String key, String defaultValue) {
		prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    return prefs.getString(key, defaultValue);
	}

	public void putBooleanPref(Context context, String key, boolean value) {
		prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		editor = prefs.edit();
	    editor.putBoolean(key, value);
	    // apply() writes to disk in the background, and later reads in this process already see
	    // the value.
	    editor.apply();
	}
	
	public void putStringPref(Context context, String key, String value) {
		prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		editor = prefs.edit();
	    editor.putString(key, value);
	    editor.apply();
	}
}
