/*
 * Decides for each outgoing OkHttp request whether to add a signature to its query string, then
 * passes the request on. An "enable_sign" header of "true" or "false" is checked first. After
 * that, close mode in Initer turns signing off. Otherwise network URLs are matched against
 * Initer.url_config by prefix, with the white or black mode default for URLs that match nothing.
 * The signed query itself comes from APISignUtil.signApiNewQuery.
 */
package com.evsafen.sdk.api_signer;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.webkit.URLUtil;

import com.evsafen.sdk.utils.FileUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class APISignInterceptor implements Interceptor {

	static final String TAG = "APISignInterceptor";

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		if ("true".equals(request.header("enable_sign"))) {
			// 接口上明确指明需要签名
			return chain.proceed(signRequest(request, "离线包指定要签"));
		}
		if ("false".equals(request.header("enable_sign"))) {
			// 接口上明确指明不需要签名
			return chain.proceed(directRequest(request, "离线包不要签"));
		}
		if (Initer.MODE_CLOSE.equals(Initer.match_mode))
			// 此签名功能被配置关闭了
			return chain.proceed(directRequest(request, "配置关闭"));
		// 先根据url判断是否需要签名
		HttpUrl httpUrl = request.url();

		String url = httpUrl.toString();
		if (!URLUtil.isNetworkUrl(url)) {
			// 非网络请求不处理
			return chain.proceed(directRequest(request, "非网络URL"));
		}

		url = url.substring(httpUrl.scheme().length() + 3);// 去掉http://

		// url_config is kept longest prefix first, so the first hit is the most specific rule.
		for (Pair<String, Boolean> pair : Initer.url_config) {
			if (url.startsWith(pair.first)) {
				if (pair.second) {
					return chain.proceed(signRequest(request, "配置指定要签:" + pair.first));
				} else {
					return chain.proceed(directRequest(request, "配置不要签:" + pair.first));
				}
			}
		}
		// When no prefix matched, white mode leaves the request unsigned and black mode signs it.
		// A null or other mode falls through, and the request goes out unchanged with no log line.
		if (Initer.match_mode != null) switch (Initer.match_mode) {
			case Initer.MODE_WHITE:
				return chain.proceed(directRequest(request, "未配置白名单"));
			case Initer.MODE_BLACK:
				return chain.proceed(signRequest(request, "未配置黑名单"));
		}

		return chain.proceed(request);
	}

	protected Request signRequest(Request request, String msg) {
		long s = SystemClock.elapsedRealtime();

		Request.Builder builder = request.newBuilder();
		RequestBody requestBody = request.body();
		byte[] bodyBuffer = null;
		if (requestBody != null) {
			RequestBody body = request.body();
			Buffer buffer = new Buffer();
			// If the body can't be read, bodyBuffer stays null and the signature covers only the
			// query.
			try {
				body.writeTo(buffer);
				bodyBuffer = buffer.readByteArray();
			} catch (Exception e) {
				Log.e(TAG, "read_body_error", e);
			} finally {
				FileUtil.closeQuietly(buffer);
			}
		}

		HttpUrl httpUrl = request.url();
		String query = httpUrl.query();
		try {
			// On any signing error the original query is kept, so the request is still sent,
			// unsigned.
			query = APISignUtil.signApiNewQuery(query, bodyBuffer);
		} catch (Exception e) {
			Log.e(TAG, "sign_api_error", e);
		}

		httpUrl = httpUrl.newBuilder().query(query).build();
		request = builder.url(httpUrl).build();
		long now = SystemClock.elapsedRealtime();
		Log.d(TAG, msg + "[" + (now - s) + ":" + (bodyBuffer == null ? 0 : bodyBuffer.length) + "] -> " + httpUrl);
		return request;
	}

	protected Request directRequest(Request request, String msg) {

		Log.d(TAG, msg + " -> " + request.url());
		return request;
	}

}
