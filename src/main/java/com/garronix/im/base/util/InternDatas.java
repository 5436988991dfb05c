package com.garronix.im.base.util;

import android.util.LruCache;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.structs.FuncButtonDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory data of the IM session: names, avatars and departments by jid, drafts by
 * conversation, ids of messages being sent and the chat function buttons.
 */
public class InternDatas {

    /**
     * Marks (e.g. a chat room already opened) and cached user cards, keyed by jid; emptied on logout.
     */
    public static final LruCache<String, Object> cache = new LruCache<>(500);

    /**
     * Message ids whose send has not finished yet.
     */
    public static final Map<String, IMMessage> sendingLine = new ConcurrentHashMap<>();

    /**
     * Avatar URL by user or group jid.
     */
    public static final Map<String, String> uidToAvatar = new ConcurrentHashMap<>();

    public static List<FuncButtonDesc> funcButtonDescs = new ArrayList<>();

    private static final Map<String, String> names = new ConcurrentHashMap<>();
    private static final Map<String, String> shortDepartments = new ConcurrentHashMap<>();
    private static final Map<String, String> drafts = new ConcurrentHashMap<>();

    public static void saveName(String key, String name) {
        if (key == null) return;
        if (name == null) names.remove(key); else names.put(key, name);
    }

    public static String getName(String key) {
        return key == null ? null : names.get(key);
    }

    public static void saveShortDepartment(String key, String department) {
        if (key == null) return;
        if (department == null) shortDepartments.remove(key); else shortDepartments.put(key, department);
    }

    public static String getShortDepartment(String key) {
        return key == null ? null : shortDepartments.get(key);
    }

    public static void putDraft(String jid, String draft) {
        if (jid == null) return;
        if (draft == null) drafts.remove(jid); else drafts.put(jid, draft);
    }

    public static String getDraft(String jid) {
        return jid == null ? null : drafts.get(jid);
    }

    public static void removeDraft(String jid) {
        if (jid != null) drafts.remove(jid);
    }

    /**
     * A copy of all drafts, conversation jid -> draft JSON.
     */
    public static Map<String, Object> getAllDraft() {
        return new HashMap<String, Object>(drafts);
    }
}
