/*
 * On application creation, initializes the config center and applies three config entries to
 * logging: the UE log implementation name, a UE log exclusion filter, and the BLog self-tracking
 * settings. It reapplies all three whenever the config center reports a change, then sets the
 * socket factory's SHA-256 trust from the provider. The static old* fields hold the last applied
 * values, so unchanged config does not reinstall an implementation or a filter. MyUELogFilter
 * drops UE log JSON objects whose field values match a configured exclusion list, and it
 * periodically logs how many it dropped for each matched value.
 */
package com.evsafen.sdk.config;

import android.app.Application;
import android.os.SystemClock;

import com.evsafen.sdk.blog.BLog;
import com.evsafen.sdk.network.ClientAuthenticationSocketFactory;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigCenterInitHelper {

	/**
	 * Last applied UELogImpl value; updateUELogImpl compares against it so saveImpl runs only when
	 * the value changes.
	 */
	private static String oldUELogImpl;
	private static UELogHelper.UELogFilter oldUeLogFilter;
	private static String oldUELogExclude;
    /**
     * Passed to ConfigCenter.init; it stays 0 unless other code sets it before init runs.
     */
    public static long sInitTime = 0;

	@OnApplicationCreate
	public static void init(Application application) {
        Log.i("OnApplicationCreate", String.format("ConfigCenterInitHelper: REPEAT_REQUEST_TIME=%s", sInitTime));
		final ConfigCenter configCenter = ConfigCenter.getInstance();
		configCenter.init(application.getApplicationContext(), sInitTime);

		// Applied once up front because the listener only fires on later changes.
		updateUELogImpl(configCenter);
		updateUELogFilter(configCenter);
		updateBLogTrackSelf(configCenter);
		configCenter.registConfigChangeListener(new ConfigCenter.ConfigChangeListener() {
			@Override
			public void onConfigChange() {
				updateUELogImpl(configCenter);
				updateUELogFilter(configCenter);
				updateBLogTrackSelf(configCenter);
			}
		});

		ClientAuthenticationSocketFactory.setSHA256Trust(ConfigCenterProvider.getSSLSHA256Trust());
	}

	private static void updateUELogImpl(ConfigCenter configCenter) {
		// Defaults to "BLOG" when unset; the first call always saves, since oldUELogImpl starts as
		// null.
		String impl = configCenter.getStringConfig("UELogImpl", "BLOG");
		if (impl.equals(oldUELogImpl))
			return;

		oldUELogImpl = impl;
		UELogHelper.saveImpl(impl);
	}

	private static void updateBLogTrackSelf(ConfigCenter configCenter) {
		JSONObject jo = configCenter.getJsonObjectConfig("BLogTrackSelf");
		if (jo != null) {
			String level = jo.optString("level");
			// level codes: v=6 .. n=0, unknown = -1
			int levelInt = -1;
			if (level != null) {
				if ("v".equals(level)) {
					levelInt = 6;
				} else if ("d".equals(level)) {
					levelInt = 5;
				} else if ("i".equals(level)) {
					levelInt = 4;
				} else if ("w".equals(level)) {
					levelInt = 3;
				} else if ("e".equals(level)) {
					levelInt = 2;
				} else if ("f".equals(level)) {
					levelInt = 1;
				} else if ("n".equals(level)) {
					levelInt = 0;
				}
			}
			// Gives -1 when the key is absent or not numeric.
			int maxFileLength = jo.optInt("maxFileLength", -1);
			int maxFileCount = jo.optInt("maxFileCount", -1);
			// Boxed so that an absent key (null) differs from an explicit false; a present but
			// non-boolean value falls back to true.
			Boolean upload = jo.has("upload") ? jo.optBoolean("upload", true) : null;
			Boolean delete = jo.has("delete") ? jo.optBoolean("delete", true) : null;
			BLog.setTrackSelf(levelInt, maxFileLength, maxFileCount, upload, delete);
		}
	}

	/**
	 * Synchronized because both init and the change listener call it, and swapping the old filter
	 * for the new one must not interleave.
	 */
	private synchronized static void updateUELogFilter(ConfigCenter configCenter) {
		JSONObject jo = configCenter.getJsonObjectConfig("UELogExclude");
		if (jo == null)
			return;

		// The JSON text serves as the change key, so identical config keeps the current filter and
		// its counts.
		String temp = jo.toString();
		if (temp.equals(oldUELogExclude))
			return;

		oldUELogExclude = temp;
		MyUELogFilter ueLogFilter = new MyUELogFilter(jo);

		// The new filter is added before the old one is removed, so there is no moment when
		// neither filter applies.
		UELogHelper.addUELogFilter(ueLogFilter);
		if (oldUeLogFilter != null) {
			UELogHelper.removeUELogFilter(oldUeLogFilter);
		}
		oldUeLogFilter = ueLogFilter;
	}

	private static class MyUELogFilter implements UELogHelper.UELogFilter {

		/**
		 * Field name to the set of string values that exclude a log; built once in the constructor
		 * and only read afterwards.
		 */
		private final Map<String, Set<String>> excludeMap = new HashMap<>();
		/**
		 * Matched value to its exclusion count since the last report; a fresh map replaces it on
		 * each report.
		 */
		private volatile Map<String, Integer> excludeCountMap = new ConcurrentHashMap<>();
		private volatile long lastReportTime = SystemClock.elapsedRealtime();

		public MyUELogFilter(JSONObject jo) {
			for (Iterator<String> iterator = jo.keys(); iterator.hasNext(); ) {
				String key = iterator.next();
				// Keys whose value is not a JSON array are ignored; elements are read through
				// optString, so a number becomes its text form.
				JSONArray array = jo.optJSONArray(key);
				if (array == null)
					continue;

				for (int i = 0; i < array.length(); i++) {
					String val = array.optString(i);

					Set<String> set = excludeMap.get(key);
					if (set == null) {
						set = new HashSet<>();
						excludeMap.put(key, set);
					}

					set.add(val);
				}
			}
		}

		@Override
		public int compareTo(UELogHelper.UELogFilter another) {
			// Orders filters by their hash codes.
			return hashCode() - another.hashCode();
		}

		@Override
		public boolean filter(JSONObject object) {
			long currTime = SystemClock.elapsedRealtime();
			// Reports at most once every 120000 ms; the check is repeated inside the lock so only
			// one thread resets the timer and swaps the map.
			if (currTime - lastReportTime > 2 * 60 * 1000) {
				synchronized (this) {
					if (currTime - lastReportTime > 2 * 60 * 1000) {
						lastReportTime = currTime;

						Map<String, Integer> excludeCountMapTemp = excludeCountMap;
						excludeCountMap = new ConcurrentHashMap<>();

						// Logs the counts gathered since the last report.
						Log.u("UELogFilter", "UELOG被屏蔽了,包含关键字: " + excludeCountMapTemp);
					}
				}
			}

			for (Map.Entry<String, Set<String>> entry : excludeMap.entrySet()) {
				String key = entry.getKey();
				Set<String> set = entry.getValue();


				// Values are compared by toString, so a numeric 5 in the log matches the excluded
				// string "5".
				Object val = object.opt(key);
				if (val == null)
					continue;

				String valString = val.toString();
				if (set.contains(valString)) {
					// Counts are keyed by value, not by field, so equal values under different
					// fields share one count; the first matching field ends the loop with true.
					Integer n = excludeCountMap.get(valString);
					excludeCountMap.put(valString, n == null ? 1 : n + 1);
					return true;
				}
			}

			// No configured field matched, so the object is kept.
			return false;
		}
	}

}
