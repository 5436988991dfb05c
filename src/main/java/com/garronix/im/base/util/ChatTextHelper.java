package com.garronix.im.base.util;

import android.text.TextUtils;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.structs.TransitSoundJSON;
import com.garronix.im.base.util.graphics.MyDiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The message body markup: text with embedded objects written as
 * [obj type="image" value="URL" width=W height=H] or [obj type="url" value="URL"].
 */
public class ChatTextHelper {
    private static final String TAG = "ChatTextHelper";

    /**
     * Group 1 the type, group 2 the value, group 3 the remaining attributes (width=.. height=..).
     */
    private static final Pattern OBJ = Pattern.compile("\\[obj type=\"([^\"]*)\" value=\"([^\"]*)\"([^\\]]*)\\]");

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface DownloadVoiceCallback {
        void onComplete(boolean success);
    }

    /**
     * The body of a text message typed by the user.
     */
    public static String textToHTML(String text) {
        if (text == null) return "";
        return text.replace("\r\n", "\n");
    }

    public static String textToImgHtml(String url, int width, int height) {
        return "[obj type=\"image\" value=\"" + url + "\" width=" + width + " height=" + height + "]";
    }

    public static String textToUrl(String url) {
        return "[obj type=\"url\" value=\"" + url + "\"]";
    }

    /**
     * The objects of a body in order, each as type, value and extra (the attribute text).
     */
    public static List<Map<String, String>> getObjList(String body) {
        List<Map<String, String>> list = new ArrayList<>();
        if (TextUtils.isEmpty(body)) return list;
        Matcher m = OBJ.matcher(body);
        while (m.find()) {
            Map<String, String> obj = new HashMap<>();
            obj.put("type", m.group(1));
            obj.put("value", m.group(2));
            obj.put("extra", m.group(3));
            list.add(obj);
        }
        return list;
    }

    public static boolean isTextMsgBodyContainImage(String body) {
        for (Map<String, String> obj : getObjList(body)) {
            if ("image".equals(obj.get("type"))) return true;
        }
        return false;
    }

    public static boolean isTextMsgContainImage(IMMessage message) {
        return isTextMsgBodyContainImage(message.getBody());
    }

    /**
     * True when the body has text besides its objects.
     */
    public static boolean isTextMsgContainText(IMMessage message) {
        String body = message.getBody();
        if (TextUtils.isEmpty(body)) return false;
        return !TextUtils.isEmpty(OBJ.matcher(body).replaceAll("").trim());
    }

    public static String showContentType(String body, int msgType) {
        return showContentType(body, msgType, true);
    }

    /**
     * The text a message shows in lists, notifications and copies: voice, file, video and image
     * messages by their kind; text with its images as "[图片]" (withoutImgUrl) or as their URLs and
     * its links as their URLs.
     */
    public static String showContentType(String body, int msgType, boolean withoutImgUrl) {
        switch (msgType) {
            case 2:
                return "[语音]";
            case 3:
                return "[图片]";
            case 5:
                return "[文件]";
            case 32:
                return "[视频]";
            default:
                break;
        }
        if (TextUtils.isEmpty(body)) return "";
        Matcher m = OBJ.matcher(body);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String replacement;
            if ("image".equals(m.group(1))) {
                replacement = withoutImgUrl ? "[图片]" : m.group(2);
            } else {
                replacement = m.group(2);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The intro of a forwarded single message: like showContentType, images shown as "[图片]".
     */
    public static String showContennTypeFromForward(String body, int msgType) {
        return showContentType(body, msgType, true);
    }

    /**
     * The thumbnail query of an image of width x height: the size scaled to fit 200 x 200,
     * started with '&' when the URL already has a query, else '?'. Null without a size.
     */
    public static String generateQueryString4image(int width, int height, boolean hasQuery) {
        if (width <= 0 || height <= 0) return null;
        float scale = Math.min(1f, 200f / Math.max(width, height));
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        return (hasQuery ? "&" : "?") + "w=" + w + "&h=" + h;
    }

    /**
     * The voice data of a voice message (its body as JSON); null when the body is not one. For a
     * received message whose voice file is not cached yet, the file is downloaded into the voice
     * cache and the callback told the outcome.
     */
    public static TransitSoundJSON turnText2SoundObj(IMMessage message, boolean isSend, final DownloadVoiceCallback callback) {
        TransitSoundJSON sound;
        try {
            sound = JsonUtils.getGson().fromJson(message.getBody(), TransitSoundJSON.class);
        } catch (Exception e) {
            return null;
        }
        if (sound == null) return null;
        if (TextUtils.isEmpty(sound.FileName) && !TextUtils.isEmpty(sound.HttpUrl)) {
            sound.FileName = FileUtils.getFileMd5FromUrl(sound.HttpUrl);
        }
        if (isSend || TextUtils.isEmpty(sound.FileName)) return sound;
        final File target = MyDiskCache.getVoiceFile(sound.FileName);
        if (target.exists()) return sound;
        if (TextUtils.isEmpty(sound.HttpUrl)) {
            if (callback != null) callback.onComplete(false);
            return sound;
        }
        Request request = new Request.Builder().url(BtalkStringUtils.addFilePathDomain(sound.HttpUrl)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "voice download failed", e);
                if (callback != null) callback.onComplete(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        File tmp = new File(target.getPath() + ".part");
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                        }
                        ok = tmp.renameTo(target);
                    }
                } catch (IOException e) {
                    LogUtil.e(TAG, "voice save failed", e);
                } finally {
                    response.close();
                }
                if (callback != null) callback.onComplete(ok);
            }
        });
        return sound;
    }
}
