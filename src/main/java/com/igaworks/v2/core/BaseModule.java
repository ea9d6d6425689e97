/*
 * Opens a SharedPreferences file in private mode and wraps it in a Storage object, which writes
 * one key per call and reads longs back.
 */
package com.igaworks.v2.core;

import android.content.Context;
import android.content.SharedPreferences;

/** Gives the SDK's modules their storage, backed by SharedPreferences. */
public abstract class BaseModule {
	public static Storage getStorage(Context context, String name) {
		// A null name falls back to the file abx_storage.
		return new Storage(context.getSharedPreferences(name == null ? "abx_storage" : name, Context.MODE_PRIVATE));
	}

	public static class Storage {
		private final SharedPreferences prefs;

		Storage(SharedPreferences prefs) {
			this.prefs = prefs;
		}

		public void put(String key, String value) {
			// commit writes synchronously on the calling thread, and its boolean result is
			// dropped.
			prefs.edit().putString(key, value).commit();
		}

		public void put(String key, long value) {
			prefs.edit().putLong(key, value).commit();
		}

		public long getLong(String key) {
			// An absent key reads as 0.
			return prefs.getLong(key, 0L);
		}
	}
}
