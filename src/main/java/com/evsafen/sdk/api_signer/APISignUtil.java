/*
 * Builds the signed query string for a request. The query is split into name/value pairs, and the
 * app code and a timestamp in seconds are added. The pairs are sorted, and their names and values
 * are joined with the body bytes into the content of an HMAC-SHA1 keyed with Initer.app_key. The
 * Base64, URI-encoded result is appended as _client_sign.
 */
package com.evsafen.sdk.api_signer;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evsafen.GlobalEnv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class APISignUtil {

	public static final Charset UTF_8;

	static {
		UTF_8 = Charset.forName("UTF-8");
	}

	public static final String KEY_APP_CODE = "_client_app_code";
	public static final String KEY_T = "_client_t";
	public static final String KEY_SIGN = "_client_sign";

	private static final String HMAC_ALGORITHM = "HmacSHA1";

	/**
	 * Computes a standard HMAC with the given key; a new Mac is created on each call, so the
	 * method keeps no shared state.
	 */
	public static byte[] hmac_sha1(byte[] value, byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeyException {
		SecretKey key = new SecretKeySpec(keyBytes, HMAC_ALGORITHM);
		Mac mac = Mac.getInstance(key.getAlgorithm());
		mac.init(key);
		return mac.doFinal(value);
	}

	public static String base64Encode(byte[] value) {
		// NO_WRAP leaves out line breaks, so the output fits in a single query value.
		return Base64.encodeToString(value, Base64.NO_WRAP);
	}

	public static byte[] base64Decode(String base64) {
		return Base64.decode(base64, Base64.NO_WRAP);
	}

	/**
	 * 构建query字符串
	 */
	public static StringBuilder concatQuery(StringBuilder queryBuilder, String... params) {
		// Params are read as name, value pairs. A pair with either side null is skipped, and "&"
		// is added only between entries.
		if (params == null) {
			return queryBuilder;
		}
		int length = params.length;
		if (length == 0) {
			return queryBuilder;
		}
		for (int i = 0; i < length; i += 2) {
			String key = params[i];
			String value = params[i + 1];
			if (key == null || value == null) {
				continue;
			}
			if (queryBuilder.length() > 0) {
				queryBuilder.append("&");
			}
			queryBuilder.append(key);
			queryBuilder.append("=");
			queryBuilder.append(value);
		}
		return queryBuilder;
	}

	public static String signApiNewQuery(String query, byte[] data)
			throws NoSuchAlgorithmException, InvalidKeyException, IOException {
		List<Query> queryList = queryStringToQueryList(query);
		queryList.add(new Query(KEY_APP_CODE, Initer.app_code));
		queryList.add(new Query(KEY_T, System.currentTimeMillis() / 1000 + ""));
		// Pairs sort by their whole "name=value" text, so "a=..." comes before "ab=..." because
		// '=' sorts before letters. The added _client_ names come before lowercase names.
		Collections.sort(queryList, (o1, o2) -> o1.toString().compareTo(o2.toString()));
		StringBuilder signedQuery = new StringBuilder();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		for (Query param : queryList) {
			String key = param.name;
			String value = param.value;
			// An empty value is left out of the signed content but stays in the output query. A
			// null value, such as a null app_code, is left out of both.
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {//只保留非空的值
				concatQuery(signedQuery, key, value);
				continue;
			}
			// Name and value bytes are joined with no separator. With app code X, time T and query
			// "b=2&a=1", the content is "_client_app_codeX_client_tTa1b2" followed by the body
			// bytes.
			bout.write(key.getBytes(APISignUtil.UTF_8));
			bout.write(value.getBytes(APISignUtil.UTF_8));
			concatQuery(signedQuery, key, value);
		}
		if (data != null) {
			bout.write(data);
		}
		//计算签名
		byte[] ss = APISignUtil.hmac_sha1(bout.toByteArray(), Initer.app_key.getBytes(APISignUtil.UTF_8));

		String sign = APISignUtil.base64Encode(ss);
		// uri编码-encodeURIComponent()
		sign = Uri.encode(sign);
		if (!GlobalEnv.isProduct()) {
			Log.d(APISignInterceptor.TAG, String.format("signContent:[%s] => sign:[%s]", bout, sign));
		}
		// The sign is appended last and is not part of the signed content.
		signedQuery = concatQuery(signedQuery, KEY_SIGN, sign);
		return signedQuery.toString();

	}

	public static List<Query> queryStringToQueryList(String queryString) {
		List<Query> queryList = new ArrayList();
		// An empty or null query yields an empty, mutable list, which the caller then extends.
		if (TextUtils.isEmpty(queryString)) {
			return queryList;
		}
		String[] kvs = queryString.split("&");
		for (String kv : kvs) {
			// The value runs from the first '=' on: "a=b=c" is a with "b=c", and "flag" has an
			// empty value.
			String[] segs = kv.split("=", 2);
			String key = segs[0];
			String value = segs.length == 2 ? segs[1] : "";
			// Pieces with no name, such as those from "&&" or "=x", are dropped.
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			queryList.add(new Query(key, value));
		}
		return queryList;
	}


	public static class Query {
		public final String name;

		public final String value;

		public Query(String name, String value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * This text is also the sort key in signApiNewQuery.
		 */
		@Override
		public String toString() {
			return name + "=" + value;
		}
	}

}
