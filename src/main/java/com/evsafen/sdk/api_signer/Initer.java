/*
 * Sets up request signing when the application starts and keeps its settings current. init seeds
 * url_config with the built-in prefix table and applies the config center entry. It reapplies that
 * entry on each config change and adds APISignInterceptor to the shared OkHttp client. The
 * interceptor and APISignUtil read these static fields on every request, so a config change takes
 * effect on the next request.
 */
package com.evsafen.sdk.api_signer;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Initer {

	public static final String KEY_CONFIG = "api_signer_config";
	public static String app_key;
	public static String app_code;

	public static String match_mode;
	public static String beta_app_key;


	public static final String MODE_WHITE = "white";
	public static final String MODE_BLACK = "black";
	/**
	 * 关闭签名
	 */
	public static final String MODE_CLOSE = "close";

	/**
	 * <url prefix, need sign>
	 */
	public static final List<Pair<String, Boolean>> NO_SIGN_API = Arrays.asList(
			new Pair<>("ms.store-one.example/app/configs/getConfig", false),
			new Pair<>("ms.store-two.example/app/configs/getConfig", false),

			new Pair<>("ms.store-one.example/app/update/versionCheck", false),
			new Pair<>("ms.store-two.example/app/update/versionCheck", false),

			//uelog
			new Pair<>("ms.store-one.example/uelog/logging/upload", false),
			new Pair<>("uelog.beta.store-two.example/logging/upload", false),

			//版本检查
			new Pair<>("ms.store-one.example/app/version/check", false),
			new Pair<>("ms.store-two.example/app/version/check", false),
			new Pair<>("ms.store-one.example/app/version/backendGrayCheck", false),
			new Pair<>("ms.store-two.example/app/version/backendGrayCheck", false),

			//device-base-info
			new Pair<>("ms.store-one.example/device-base-info/baseInfo/signed/", true),
			new Pair<>("ms.store-two.example/device-base-info/baseInfo/signed/", true),


			//pc ip denote
			new Pair<>("10.253.208.251", false),

			new Pair<>("119.29.29.29", false)


	);

	/**
	 * 签名url配置
	 */
	public static final List<Pair<String, Boolean>> url_config = new CopyOnWriteArrayList<>();

	/**
	 * Order matters: url_config holds the defaults before the config is read, and the interceptor
	 * is installed after the first config pass.
	 */
	@OnApplicationCreate
	public static void init(Application application) {
		updateUrlConfig(NO_SIGN_API);// 本地默认配置
		updateConfig();
		ConfigCenter.getInstance().registConfigChangeListener(() -> {
			updateConfig();

		});
		OkHttpClientProvider.replaceOkHttpClient(builder -> builder.addInterceptor(new APISignInterceptor()).build());
	}

	private static void updateConfig() {
		JSONObject json = ConfigCenter.getInstance().getJsonObjectConfig(KEY_CONFIG);
		// With no config entry nothing changes, not even the beta key swap below.
		if (json == null) {
			return;
		}
		if(!GlobalEnv.isProduct()){
			// Outside production the beta key replaces app_key, but an app_key in the config JSON
			// still overrides it just below.
			app_key = beta_app_key;
		}
		// optString falls back to the current value, so a field missing from the JSON keeps its
		// earlier setting.
		app_code = json.optString(KEY_APP_CODE, app_code);
		app_key = json.optString(KEY_APP_KEY, app_key);
		match_mode = json.optString(KEY_MATCH_MODE, match_mode);
		// A null or short app_key is logged fully masked.
		String maskedKey = app_key != null && app_key.length() >= 3
				? app_key.substring(0,3)+"***"+app_key.substring(app_key.length()-3) : "***";
		Log.d("APISignInterceptor", String.format(
				"config ==> app_code: %s   app_key: %s    match_mode: %s",
				app_code,maskedKey, match_mode));
		// Close mode, and an empty or missing url list, return before the list is rebuilt, so
		// url_config keeps its previous entries.
		if (MODE_CLOSE.equals(match_mode)) {
			return;
		}

		JSONArray urlConf = json.optJSONArray(KEY_URLS);
		if (urlConf == null || urlConf.length() == 0) {
			return;
		}

		// The built-in table is always the base. Config entries come after it, so they win over a
		// duplicate prefix in updateUrlConfig.
		List<Pair<String, Boolean>> list = new ArrayList<>(NO_SIGN_API);
		final boolean whiteMode = MODE_WHITE.equals(match_mode);
		for (int i = 0; i < urlConf.length(); i++) {
			JSONObject obj = urlConf.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			String prefix = obj.optString(KEY_PREFIX, null);
			// A rule without "sign" defaults to signing in white mode and to not signing
			// otherwise.
			boolean signIt = obj.optBoolean(KEY_SIGN, whiteMode);
			if (!TextUtils.isEmpty(prefix)) {
				list.add(new Pair<>(prefix, signIt));
			}
		}
		updateUrlConfig(list);
	}

	private static synchronized void updateUrlConfig(List<Pair<String, Boolean>> list) {
		Map<String, Boolean> map = new HashMap<>();
		// The HashMap keeps the last pair for each prefix; prefixes of equal length sort in no set
		// order.
		for (Pair<String, Boolean> pair : list) {
			map.put(pair.first, pair.second);
		}
		List<Pair<String, Boolean>> tasks = new ArrayList<>();
		for (Map.Entry<String, Boolean> entry : map.entrySet()) {
			tasks.add(new Pair<>(entry.getKey(), entry.getValue()));
		}
		// 前缀越长越靠前，优先匹配
		Collections.sort(tasks, (o1, o2) -> o2.first.length() - o1.first.length());
		// Adding the new rules in front and then cutting the old tail means the list is not left
		// empty between steps, and readers iterating meanwhile meet the new rules first. With 3
		// old and 5 new entries, the size goes to 8 and indices 5 to 7 are cleared. synchronized
		// keeps two updates from interleaving.
		url_config.addAll(0, tasks);
		url_config.subList(tasks.size(), url_config.size()).clear();
	}

	// 配置项key名称定义
	private static final String KEY_SIGN = "sign";

	private static final String KEY_PREFIX = "prefix";

	private static final String KEY_APP_CODE = "app_code";

	private static final String KEY_APP_KEY = "app_key";

	private static final String KEY_URLS = "url_config";

	private static final String KEY_MATCH_MODE = "match_mode";

}
