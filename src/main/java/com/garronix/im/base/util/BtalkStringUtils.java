package com.garronix.im.base.util;

import android.text.TextUtils;

/**
 * Jid ("local@domain/resource") and server-path helpers.
 */
public class BtalkStringUtils {

    /**
     * "local@domain/resource" -> "local@domain"; text without a resource comes back as it is.
     */
    public static String parseBareJid(String jid) {
        if (jid == null) return null;
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /**
     * "local@domain/resource" -> "local"; text without '@' is taken as the local part up to '/'.
     */
    public static String parseLocalpart(String jid) {
        if (jid == null) return null;
        String bare = parseBareJid(jid);
        int at = bare.indexOf('@');
        return at < 0 ? bare : bare.substring(0, at);
    }

    /**
     * "local@domain/resource" -> "domain"; "" when the jid has no '@'.
     */
    public static String parseDomain(String jid) {
        if (jid == null) return null;
        String bare = parseBareJid(jid);
        int at = bare.indexOf('@');
        return at < 0 ? "" : bare.substring(at + 1);
    }

    /**
     * "local@domain/resource" -> "resource"; "" when there is none.
     */
    public static String parseResource(String jid) {
        if (jid == null) return null;
        int slash = jid.indexOf('/');
        return slash < 0 || slash + 1 >= jid.length() ? "" : jid.substring(slash + 1);
    }

    /**
     * A user id with the XMPP domain; a full jid is returned unchanged.
     */
    public static String userId2Jid(String userId) {
        if (TextUtils.isEmpty(userId) || userId.contains("@")) return userId;
        return userId + "@" + Constants.Config.PUB_NET_XMPP_Domain;
    }

    /**
     * Paths the file server returns are relative ("/file/..." or "file/..."); they get the file
     * server in front. Full URLs and local files are kept.
     */
    public static String addFilePathDomain(String path) {
        if (TextUtils.isEmpty(path)) return path;
        String lower = path.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
                || lower.startsWith("content://") || lower.startsWith("res://")) {
            return path;
        }
        String server = Constants.Config.PUB_FILE_SERVER;
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        return server + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * The URL an avatar loads from: with withDomain a relative path gets the file server; ""
     * for no avatar.
     */
    public static String getGravatar(String avatar, boolean withDomain) {
        if (TextUtils.isEmpty(avatar)) return "";
        return withDomain ? addFilePathDomain(avatar) : avatar;
    }
}
