package com.cynerix.justhide.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps lists of strings in the app's shared preferences, each stored as a JSON array so that
 * order and empty strings survive.
 */
public class TinyDB {

	private final SharedPreferences preferences;

	public TinyDB(Context appContext) {
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	/** Returns the stored list, or an empty list when the key is missing. */
	public ArrayList<String> getListString(String key) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(preferences.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void putListString(String key, ArrayList<String> list) {
		preferences.edit().putString(key, new JSONArray(list).toString()).apply();
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}
