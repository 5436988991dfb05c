package com.garronix.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garronix.token.alg.TokenNative;
import com.garronix.token.bean.KeyParams;
import com.garronix.token.bean.KeyResult;
import com.garronix.token.bean.TokenResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Dynamic token of a user: the key server hands out a secret key per user, kept on the device, and
 * the token of a moment is computed from that key and the 30-second step of the server time by the
 * native one-time-password algorithm.
 */
public class DynamicToken {
    /** The key server; a setting, so that another server can be named. */
    public static String keyUrl = GlobalEnv.isProduct() ? "https://opc-api.company.example/token/api/key/v1" : "http://b1.opc-api.company-test.example/token/api/key/v1";
    /** Digits of a token. */
    private static final int TOKEN_SIZE = 6;
    private static final int STEP_SECONDS = 30;
    public static final int ERROR_NETWORK = 1001;
    public static final int ERROR_NO_KEY = 1002;
    private static final String PREFS = "dynamic_token";
    private static final String KEY_PREFIX = "key_";

    private final ObjectMapper objectMapper = new ObjectMapper();

    private SharedPreferences prefs() {
        return ApplicationUtil.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Asks the key server for the user's key and keeps it. */
    public void requestKey(final KeyParams params, final KeyCallback callback) {
        String body;
        try {
            body = objectMapper.writeValueAsString(params);
        } catch (IOException e) {
            callback.onFailed(ERROR_NETWORK, e.getMessage());
            return;
        }
        Request request = new Request.Builder().url(keyUrl)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        OkHttpClientProvider.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(ERROR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                KeyResult result;
                try {
                    result = objectMapper.readValue(response.body().string(), KeyResult.class);
                } catch (IOException e) {
                    callback.onFailed(ERROR_NETWORK, e.getMessage());
                    return;
                }
                if (result.ret != 0 || result.data == null || result.data.key == null) {
                    callback.onFailed(result.ret, result.data == null ? null : result.data.msg);
                    return;
                }
                prefs().edit().putString(KEY_PREFIX + params.user, result.data.key).apply();
                callback.onSuccess();
            }
        });
    }

    public boolean hasLocalKey(String user) {
        return prefs().contains(KEY_PREFIX + user);
    }

    /** Forgets every key kept on the device. */
    public boolean removeLocalKey() {
        return prefs().edit().clear().commit();
    }

    /**
     * The token of the user at the given server time (seconds): the native algorithm gets the
     * user's key, the 30-second step as 8 bytes high byte first, and the number of digits.
     */
    public TokenResult calcuToken(int time, String user) {
        TokenResult result = new TokenResult();
        String key = prefs().getString(KEY_PREFIX + user, null);
        if (key == null) {
            result.status = ERROR_NO_KEY;
            result.msg = "no local key";
            return result;
        }
        long step = time / STEP_SECONDS;
        byte[] counter = new byte[8];
        for (int i = 7; i >= 0; i--) {
            counter[i] = (byte) (step & 0xff);
            step >>= 8;
        }
        TokenNative tokenNative = new TokenNative();
        result.status = tokenNative.JniOtpGenerate(key, counter, TOKEN_SIZE);
        result.token = tokenNative.returnToken;
        return result;
    }
}
