/*
 * Describes one stored media file and moves it between four forms: an ORMLite database row, a JSON
 * object in a reader or writer stream, a React Native bridge map, and Java objects built from
 * constructor arguments. The JSON reader constructor and writeToJson are a matched pair. Absent or
 * null properties stay at their defaults, and unknown keys are skipped. Every path that sets uri
 * also sets digestString to the hex MD5 of uri from md5. That digest is the lookup key used by
 * ContentFileDao and by ContentManager's in-memory list.
 */
package com.garronix.goldshop.android.db;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.security.MessageDigest;

public class ContentFile {

    /**
     * These keys name the JSON properties read and written here; getWritableMap and ContentManager
     * use the same strings for bridge maps.
     */
    public final static String KEY_URI = "uri";
    public final static String KEY_LOCAL_PATH = "localPath";
    public final static String KEY_SIZE = "size";
    public final static String KEY_TIME_CREATED = "timeCreated";
    public final static String KEY_THUMBNAIL = "thumbnail";
    public final static String KEY_CONTENT_TYPE = "contentType";

    /**
     * Primary key filled in by the database; the constructors leave it at 0, and it appears in
     * neither the JSON nor the bridge map.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "uri")
    public String uri;
    @DatabaseField(columnName = "localPath")
    public String localPath;
    @DatabaseField(columnName = "size")
    public double size;
    @DatabaseField(columnName = "timeCreated")
    public double timeCreated;
    @DatabaseField(columnName = "contentType")
    public String contentType;
    /**
     * Never written to JSON, so the reader constructor recomputes it from uri;
     * ContentFileDao.deleteByPath matches rows on this column.
     */
    @DatabaseField(columnName = "digestString")
    public String digestString;
    @DatabaseField(columnName = "thumbnail")
    public String thumbnail;


    /**
     * Reads one JSON object at the reader's current position and leaves the reader just past its
     * closing brace, so a caller can loop over an array of these.
     */
    public ContentFile(JsonReader reader) {
        // An IOException is swallowed, leaving the object with only the fields read before the
        // failure.
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    // null fields are written as JSON null
                    reader.skipValue();
                } else if (KEY_URI.equals(name)) {
                    uri = reader.nextString();
                    // The digest is derived here rather than read, which keeps it consistent with
                    // uri whatever the JSON held.
                    digestString = md5(uri);
                } else if (KEY_LOCAL_PATH.equals(name)) {
                    localPath = reader.nextString();
                } else if (KEY_CONTENT_TYPE.equals(name)) {
                    contentType = reader.nextString();
                } else if (KEY_SIZE.equals(name)) {
                    size = reader.nextDouble();
                } else if (KEY_TIME_CREATED.equals(name)) {
                    timeCreated = reader.nextDouble();
                } else if (KEY_THUMBNAIL.equals(name)) {
                    thumbnail = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
        }
    }

    public ContentFile() {
    }

    /**
     * Used for files recorded from a local path, so localPath is the same string as uri.
     */
    public ContentFile(String uri, double size, String contentType, String thumbnail) {
        this.uri = uri;
        this.localPath = uri;
        this.contentType = contentType;
        this.digestString = md5(uri);
        this.size = size;
        // Integer division gives whole seconds since the epoch; for example, 12345 ms becomes 12.
        this.timeCreated = System.currentTimeMillis() / 1000;
        this.thumbnail = thumbnail;
    }

    /**
     * Unlike the other constructor, this one keeps a distinct localPath and leaves thumbnail null.
     */
    public ContentFile(String uri, String localPath, double size, String contentType) {
        this.uri = uri;
        this.localPath = localPath;
        this.contentType = contentType;
        this.digestString = md5(uri);
        this.size = size;
        this.timeCreated = System.currentTimeMillis() / 1000;
    }

    public void writeToJson(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name(KEY_URI).value(uri);
            writer.name(KEY_LOCAL_PATH).value(localPath);
            writer.name(KEY_SIZE).value(size);
            writer.name(KEY_TIME_CREATED).value(timeCreated);
            writer.name(KEY_THUMBNAIL).value(thumbnail);
            // contentType is left out when null or empty, while a null uri, localPath or thumbnail
            // is still written as a JSON null that the reader skips.
            if (!TextUtils.isEmpty(contentType)) {
                writer.name(KEY_CONTENT_TYPE).value(contentType);
            }
            writer.endObject();
        } catch (IOException e) {

        }
    }

    /**
     * Builds the object handed to JavaScript; as in writeToJson, contentType appears only when
     * non-empty.
     */
    public WritableMap getWritableMap() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("uri", uri);
        writableMap.putString("localPath", localPath);
        if (!TextUtils.isEmpty(contentType)) {
            writableMap.putString("contentType", contentType);
        }
        writableMap.putDouble("size", size);
        writableMap.putDouble("timeCreated", timeCreated);
        writableMap.putString("thumbnail", thumbnail);
        return writableMap;
    }


    /**
     * Returns the lowercase hex form of the MD5 of the UTF-8 bytes of s, two characters per digest
     * byte, so 32 characters in all.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        byte[] messageDigest = null;
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            messageDigest = digest.digest();
        } catch (Exception e) {
        }

        // Create Hex String
        StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
        for (byte aMessageDigest : messageDigest) {
            // Masking turns the signed byte into 0 to 255; for example, byte -1 becomes 255 and
            // gives "ff", and byte 10 gives "a", which the padding below turns into "0a".
            int value = aMessageDigest & 0xFF;
            if (value < 16) {
                // pad single hex digits with a leading zero
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(value));
        }
        return hexString.toString();
    }
}
