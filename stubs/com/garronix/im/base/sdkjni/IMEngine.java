// Stand-in for the state of libbtalk, the native IM engine behind BJniUtil (used by ShadowBJniUtil):
// it keeps, on this one device and with no IM server, the signed-in user, the SDK config, and per
// account the conversations and messages, plus the groups, users and call rooms known here. What
// only the IM server knows (its user directory and the business keys' sync states) it reads from
// the JSON file that the system property im.server.data names:
// {"users": [{"userId", "name", "mobile"}, ...], "syncStates": {"key": [ ... ], ...}}.
package com.garronix.im.base.sdkjni;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class IMEngine {

    static final int OK = 0;
    static final int ERR_PARAM = 10001;
    static final int ERR_NOT_LOGIN = 10003;
    static final int ERR_NOT_FOUND = 10004;
    static final int ERR_FORBIDDEN = 10005;
    static final int ERR_UNSUPPORTED = 10006;

    static final int STATE_DISCONNECTED = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECTED = 2;

    static final int CONV_SINGLE = 0;
    static final int CONV_GROUP = 1;

    static final int POWER_OWNER = 0;
    static final int POWER_ADMIN = 1;
    static final int POWER_MEMBER = 9;

    // a message's isSuccess as the app reads it: 1 sending, 2 sent (3 failed)
    static final int MSG_SENDING = 1;
    static final int MSG_SENT = 2;

    static final int ROOM_NOTHING = 0;
    static final int ROOM_ACTIVE = 1;
    static final int MEMBER_CALLING = 0;
    static final int MEMBER_CONNECTED = 1;
    // a member who quit, rejected or never answered
    static final int MEMBER_GONE = 2;

    static final Gson GSON = new Gson();

    /** Outcome of one request: what IRequestCallback.handleCallback gets. */
    static final class Answer {
        final String result;
        final int code;
        final String msg;

        Answer(String result, int code, String msg) {
            this.result = result;
            this.code = code;
            this.msg = msg;
        }
    }

    static final class Conv {
        String id;
        int type;
        String name;
        String lastMsg = "";
        long lastMsgTime;
        int msgType = 1;
        int top;
        int disturb;
        boolean markedUnread;
        final List<JsonObject> messages = new ArrayList<>();
    }

    static final class Account {
        final String uid;
        String profile = "";
        final Map<String, Conv> convs = new LinkedHashMap<>();
        final Map<String, JsonObject> byId = new HashMap<>();
        final Set<String> processLater = new LinkedHashSet<>();
        final List<JsonObject> undelivered = new ArrayList<>();

        Account(String uid) {
            this.uid = uid;
        }
    }

    static final class Member {
        String uid;
        int powerLevel;
    }

    static final class Group {
        String jid;
        String name;
        String description = "";
        String subject = "";
        String picUrl = "";
        String ext;
        int version = 1;
        int addMembersScope;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    static final class Room {
        String avRoomId;
        int status = ROOM_ACTIVE;
        int mediaType;
        int chatType;
        String conversationToId;
        String creator;
        final Map<String, Integer> members = new LinkedHashMap<>();
        final Map<String, String> inviters = new HashMap<>();
    }

    // config set by the init calls
    int threadPoolSize;
    String dbPath;
    String domain;
    int env;
    String token;
    String deviceId;
    String businessId;
    int[] heartBeat;
    int logLevel;
    String logPath;
    String serverConfigs;
    String wConfig;
    String udid;
    String gid;
    int presenceMode;
    String searchDataPath;
    String searchServerUrl;
    String searchUserId;
    final List<String> searchClicks = new ArrayList<>();
    String deviceProfile = "";

    // session
    String uid;
    String resource;
    String password;
    String chineseName;
    int connectState = STATE_DISCONNECTED;

    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    // business key -> state list: what the server holds, and what it has pushed to this engine
    final Map<String, JsonArray> serverSyncStates = new LinkedHashMap<>();
    final Map<String, JsonArray> syncStates = new HashMap<>();
    private long seq;
    private long lastIdTime;

    /** Engine notifications (BJniUtil.on... calls) queued while the state is locked. */
    final List<Runnable> events = new ArrayList<>();

    IMEngine() {
        String file = System.getProperty("im.server.data");
        if (empty(file)) {
            return;
        }
        JsonElement data;
        try {
            data = parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("IM server data " + file, e);
        }
        if (data == null || !data.isJsonObject()) {
            throw new IllegalArgumentException("IM server data is not a JSON object: " + file);
        }
        JsonObject o = data.getAsJsonObject();
        if (o.has("users")) {
            for (JsonElement u : o.getAsJsonArray("users")) {
                users.put(localPart(str(u.getAsJsonObject(), "userId")), u.getAsJsonObject());
            }
        }
        if (o.has("syncStates")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("syncStates").entrySet()) {
                serverSyncStates.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static Answer ok(String result) {
        return new Answer(result, OK, "");
    }

    static Answer err(int code, String msg) {
        return new Answer("", code, msg);
    }

    static Answer notLoggedIn() {
        return err(ERR_NOT_LOGIN, "not logged in");
    }

    static Answer notFound(String what, String id) {
        return err(ERR_NOT_FOUND, what + " not found: " + id);
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonElement parse(String json) {
        if (empty(json)) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    /** "user@domain/resource" -> "user". */
    static String localPart(String id) {
        if (id == null) {
            return "";
        }
        String s = id.trim();
        int slash = s.indexOf('/');
        if (slash >= 0) {
            s = s.substring(0, slash);
        }
        int at = s.indexOf('@');
        return at >= 0 ? s.substring(0, at) : s;
    }

    /** A JSON array of ids (strings, or objects carrying uid/userId/jid) -> local parts. */
    static List<String> idList(String json) {
        JsonElement e = parse(json);
        List<String> ids = new ArrayList<>();
        if (e == null || !e.isJsonArray()) {
            return null;
        }
        for (JsonElement item : e.getAsJsonArray()) {
            String id = "";
            if (item.isJsonPrimitive()) {
                id = item.getAsString();
            } else if (item.isJsonObject()) {
                JsonObject o = item.getAsJsonObject();
                id = !empty(str(o, "uid")) ? str(o, "uid") : !empty(str(o, "userId")) ? str(o, "userId") : str(o, "jid");
            }
            if (!empty(id) && !ids.contains(localPart(id))) {
                ids.add(localPart(id));
            }
        }
        return ids;
    }

    static boolean isIdArray(String s) {
        JsonElement e = parse(s);
        return e != null && e.isJsonArray();
    }

    String newId() {
        long now = System.currentTimeMillis();
        if (now <= lastIdTime) {
            now = lastIdTime;
        }
        lastIdTime = now;
        seq++;
        // fixed width, so the string order of ids is their creation order
        return String.format("%013d%06d", now, seq % 1000000);
    }

    Account account() {
        return uid == null ? null : account(uid);
    }

    Account account(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            a = new Account(user);
            accounts.put(user, a);
        }
        return a;
    }

    String userName(String user) {
        JsonObject u = users.get(user);
        return u != null && !empty(str(u, "name")) ? str(u, "name") : user;
    }

    JsonObject userJson(String user) {
        JsonObject u = users.get(user);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("userId", user);
            u.addProperty("name", user);
        }
        return u;
    }

    // ---------------------------------------------------------------- session

    void login(String userWithResource, String pass, String name) {
        String user = localPart(userWithResource);
        if (empty(user) || empty(pass)) {
            connectState = STATE_DISCONNECTED;
            post(() -> BJniUtil.onConnectStateChanged(STATE_DISCONNECTED, ERR_PARAM, "user id or password missing"));
            return;
        }
        int slash = userWithResource.indexOf('/');
        resource = slash >= 0 ? userWithResource.substring(slash + 1) : "";
        signIn(user, pass, name);
    }

    private void signIn(String user, String pass, String name) {
        uid = user;
        password = pass;
        chineseName = name;
        JsonObject info = users.get(user);
        if (info == null) {
            info = new JsonObject();
            info.addProperty("userId", user);
            users.put(user, info);
        }
        if (!empty(name) || empty(str(info, "name"))) {
            info.addProperty("name", empty(name) ? user : name);
        }
        final Account a = account(user);
        connectState = STATE_CONNECTED;
        post(() -> BJniUtil.onConnectStateChanged(STATE_CONNECTING, OK, ""));
        post(() -> BJniUtil.onConnectStateChanged(STATE_CONNECTED, OK, ""));
        // messages that arrived for this account while it was signed out
        if (!a.undelivered.isEmpty()) {
            final List<String> pending = new ArrayList<>();
            for (JsonObject m : a.undelivered) {
                pending.add(m.toString());
            }
            a.undelivered.clear();
            for (final String m : pending) {
                post(() -> BJniUtil.onMessagesReceived(m));
            }
        }
        final String list = convListJson(a, -1, -1);
        post(() -> BJniUtil.onConversationListUpdated(list, 1));
        // on connect the server pushes every business key's state list
        for (Map.Entry<String, JsonArray> e : serverSyncStates.entrySet()) {
            syncStates.put(e.getKey(), e.getValue());
            final String key = e.getKey(), states = e.getValue().toString();
            post(() -> BJniUtil.onSyncStateSubAccount(key, states));
        }
    }

    /** A key's state list as the server last pushed it ([] for a key never pushed). */
    String syncedState(String key) {
        JsonArray states = syncStates.get(key);
        return states == null ? "[]" : states.toString();
    }

    /** For each key of the JSON array, in order, that key's state list. */
    String syncedStates(String keysJson) {
        JsonArray out = new JsonArray();
        JsonElement keys = parse(keysJson);
        if (keys != null && keys.isJsonArray()) {
            for (JsonElement key : keys.getAsJsonArray()) {
                out.add(JsonParser.parseString(syncedState(key.getAsString())));
            }
        }
        return out.toString();
    }

    Answer logout() {
        uid = null;
        resource = null;
        password = null;
        chineseName = null;
        connectState = STATE_DISCONNECTED;
        return ok("");
    }

    Answer switchAccount(String user) {
        String pass = password;
        logout();
        if (empty(user)) {
            return ok("");
        }
        signIn(localPart(user), pass, null);
        return ok("");
    }

    String curUserConfig() {
        if (uid == null) {
            return "";
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("password", password);
        o.addProperty("chineseName", chineseName);
        return o.toString();
    }

    // ---------------------------------------------------------------- users

    Answer userInfo(String id) {
        if (empty(id)) {
            return err(ERR_PARAM, "user id missing");
        }
        JsonObject u = users.get(localPart(id));
        return u == null ? notFound("user", id) : ok(u.toString());
    }

    Answer userMobile(String id) {
        if (empty(id)) {
            return err(ERR_PARAM, "user id missing");
        }
        JsonObject u = users.get(localPart(id));
        if (u == null) {
            return notFound("user", id);
        }
        String mobile = str(u, "mobile");
        return empty(mobile) ? notFound("mobile of user", id) : ok(mobile);
    }

    Answer setVcard(String id, int showTrueName) {
        JsonObject u = users.get(localPart(id));
        if (u == null) {
            return notFound("user", id);
        }
        u.addProperty("mutsShowTrueName", showTrueName);
        return ok(u.toString());
    }

    // ---------------------------------------------------------------- conversations

    int unread(Account a, Conv c) {
        int n = 0;
        for (JsonObject m : c.messages) {
            if (num(m, "direction") == 1 && num(m, "isRead") == 0) {
                n++;
            }
        }
        return n == 0 && c.markedUnread ? 1 : n;
    }

    boolean mentions(Account a, JsonObject m) {
        JsonElement ext = parse(str(m, "ext"));
        if (ext == null || !ext.isJsonObject()) {
            return false;
        }
        JsonElement list = ext.getAsJsonObject().get("atUserList");
        if (list == null || !list.isJsonArray()) {
            return false;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            if (e.isJsonPrimitive() && a.uid.equals(localPart(e.getAsString()))) {
                return true;
            }
        }
        return false;
    }

    JsonObject convJson(Account a, Conv c) {
        boolean at = false;
        for (JsonObject m : c.messages) {
            if (num(m, "direction") == 1 && num(m, "isRead") == 0 && mentions(a, m)) {
                at = true;
            }
        }
        String name = c.name;
        if (c.type == CONV_GROUP && groups.containsKey(c.id)) {
            name = groups.get(c.id).name;
        } else if (c.type == CONV_SINGLE && users.containsKey(localPart(c.id))) {
            name = userName(localPart(c.id));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("fullname", name);
        o.addProperty("name", name);
        o.addProperty("chatType", c.type == CONV_GROUP ? "groupchat" : "chat");
        o.addProperty("lastMsg", c.lastMsg);
        o.addProperty("lastMsgTime", c.lastMsgTime);
        o.addProperty("unread_msg_cont", unread(a, c));
        o.addProperty("conversationType", c.type);
        o.addProperty("hasAtMsg", at ? "1" : "0");
        o.addProperty("msgType", String.valueOf(c.msgType));
        o.addProperty("top", c.top);
        o.addProperty("disturb", c.disturb);
        o.addProperty("avatar", c.type == CONV_GROUP && groups.containsKey(c.id) ? groups.get(c.id).picUrl : str(userJson(localPart(c.id)), "avatar"));
        o.addProperty("ErrorMsg", 0);
        return o;
    }

    /** Conversations of one type (-1 all), topped first, then newest first; count -1 = all. */
    List<Conv> sortedConvs(Account a, int type) {
        List<Conv> list = new ArrayList<>();
        for (Conv c : a.convs.values()) {
            if (type < 0 || c.type == type) {
                list.add(c);
            }
        }
        Collections.sort(list, (x, y) -> x.top != y.top ? y.top - x.top : Long.compare(y.lastMsgTime, x.lastMsgTime));
        return list;
    }

    String convListJson(Account a, int type, int count) {
        JsonArray arr = new JsonArray();
        for (Conv c : sortedConvs(a, type)) {
            if (count >= 0 && arr.size() >= count) {
                break;
            }
            arr.add(convJson(a, c));
        }
        return arr.toString();
    }

    Conv conv(Account a, String id, int type, String name) {
        Conv c = a.convs.get(id);
        if (c == null) {
            c = new Conv();
            c.id = id;
            c.type = type;
            c.name = name;
            a.convs.put(id, c);
        }
        return c;
    }

    void refreshLast(Conv c) {
        if (c.messages.isEmpty()) {
            c.lastMsg = "";
            c.msgType = 1;
            return;
        }
        JsonObject last = c.messages.get(c.messages.size() - 1);
        c.lastMsg = str(last, "body");
        c.lastMsgTime = num(last, "time");
        c.msgType = (int) num(last, "msgType");
    }

    void changed(Account a, Conv c) {
        if (a.uid.equals(uid)) {
            JsonArray arr = new JsonArray();
            arr.add(convJson(a, c));
            final String json = arr.toString();
            post(() -> BJniUtil.onConversationListUpdated(json, 0));
        }
    }

    Answer recentConvs(int count) {
        Account a = account();
        return a == null ? notLoggedIn() : ok(convListJson(a, -1, count));
    }

    /** filter 0: all, 1: single chats, 2: group chats, 3: with unread messages. */
    Answer convsByFilter(int filter) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        if (filter < 0 || filter > 3) {
            return err(ERR_PARAM, "unknown filter " + filter);
        }
        JsonArray arr = new JsonArray();
        for (Conv c : sortedConvs(a, filter == 1 ? CONV_SINGLE : filter == 2 ? CONV_GROUP : -1)) {
            if (filter != 3 || unread(a, c) > 0) {
                arr.add(convJson(a, c));
            }
        }
        return ok(arr.toString());
    }

    Answer recentSingleConvs() {
        Account a = account();
        return a == null ? notLoggedIn() : ok(convListJson(a, CONV_SINGLE, -1));
    }

    Answer convById(String id) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        if (empty(id)) {
            return err(ERR_PARAM, "conversation id missing");
        }
        Conv c = a.convs.get(id);
        return c == null ? notFound("conversation", id) : ok(convJson(a, c).toString());
    }

    /** The current account's conversation, or the error answer for a missing one. */
    private Object findConv(String id) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        if (empty(id)) {
            return err(ERR_PARAM, "conversation id missing");
        }
        Conv c = a.convs.get(id);
        return c == null ? notFound("conversation", id) : c;
    }

    Answer stick(String id, boolean top) {
        Object f = findConv(id);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Conv c = (Conv) f;
        c.top = top ? 1 : 0;
        changed(account(), c);
        return ok(convJson(account(), c).toString());
    }

    Answer disturb(String id, boolean disturb) {
        Object f = findConv(id);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Conv c = (Conv) f;
        c.disturb = disturb ? 1 : 0;
        changed(account(), c);
        return ok(convJson(account(), c).toString());
    }

    String disturbIds() {
        Account a = account();
        List<String> ids = new ArrayList<>();
        if (a != null) {
            for (Conv c : a.convs.values()) {
                if (c.disturb == 1) {
                    ids.add(c.id);
                }
            }
        }
        return GSON.toJson(ids);
    }

    Answer deleteConv(String id, boolean deleteAll) {
        Object f = findConv(id);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Account a = account();
        Conv c = a.convs.remove(id);
        if (deleteAll) {
            for (JsonObject m : c.messages) {
                a.byId.remove(str(m, "id"));
            }
        }
        return ok(id);
    }

    Answer clearConv(String id) {
        Object f = findConv(id);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Account a = account();
        Conv c = (Conv) f;
        for (JsonObject m : c.messages) {
            a.byId.remove(str(m, "id"));
        }
        c.messages.clear();
        c.markedUnread = false;
        refreshLast(c);
        changed(a, c);
        return ok(id);
    }

    Answer markConvRead(String id, boolean read) {
        Object f = findConv(id);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Conv c = (Conv) f;
        if (read) {
            for (JsonObject m : c.messages) {
                m.addProperty("isRead", 1);
            }
            c.markedUnread = false;
        } else {
            c.markedUnread = true;
        }
        changed(account(), c);
        return ok(id);
    }

    Answer unreadCount(String id) {
        Object f = findConv(id);
        return f instanceof Answer ? (Answer) f : ok(String.valueOf(unread(account(), (Conv) f)));
    }

    /** Unread messages mentioning the user, in one conversation or (empty id) in all. */
    private Object atMessages(String convId) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        List<Conv> convs = new ArrayList<>();
        if (empty(convId)) {
            convs.addAll(a.convs.values());
        } else if (a.convs.containsKey(convId)) {
            convs.add(a.convs.get(convId));
        } else {
            return notFound("conversation", convId);
        }
        List<JsonObject> list = new ArrayList<>();
        for (Conv c : convs) {
            for (JsonObject m : c.messages) {
                if (num(m, "direction") == 1 && num(m, "isRead") == 0 && mentions(a, m)) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    Answer atCount(String convId) {
        Object f = atMessages(convId);
        return f instanceof Answer ? (Answer) f : ok(String.valueOf(((List<JsonObject>) f).size()));
    }

    @SuppressWarnings("unchecked")
    Answer atList(String convId, long before, int batch) {
        Object f = atMessages(convId);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : (List<JsonObject>) f) {
            if (before <= 0 || num(m, "time") <= before) {
                list.add(m);
            }
        }
        return ok(array(tail(list, batch)));
    }

    @SuppressWarnings("unchecked")
    Answer firstAt(String convId) {
        Object f = atMessages(convId);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        List<JsonObject> list = (List<JsonObject>) f;
        return ok(list.isEmpty() ? "" : list.get(0).toString());
    }

    Answer firstUnread(String convId) {
        Object f = findConv(convId);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        for (JsonObject m : ((Conv) f).messages) {
            if (num(m, "direction") == 1 && num(m, "isRead") == 0) {
                return ok(m.toString());
            }
        }
        return ok("");
    }

    // ---------------------------------------------------------------- messages

    static String array(List<JsonObject> list) {
        JsonArray arr = new JsonArray();
        for (JsonObject m : list) {
            arr.add(m);
        }
        return arr.toString();
    }

    static List<JsonObject> tail(List<JsonObject> list, int count) {
        return count <= 0 || list.size() <= count ? list : new ArrayList<>(list.subList(list.size() - count, list.size()));
    }

    static List<JsonObject> head(List<JsonObject> list, int count) {
        return count <= 0 || list.size() <= count ? list : new ArrayList<>(list.subList(0, count));
    }

    /**
     * Messages of a conversation around a time, oldest first: direction 0 gives the latest count
     * messages at or before start, any other direction the first count messages after it.
     */
    Answer history(String convId, long start, int count, int direction, int msgType) {
        Object f = findConv(convId);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : ((Conv) f).messages) {
            if (msgType >= 0 && num(m, "msgType") != msgType) {
                continue;
            }
            long t = num(m, "time");
            if (direction == 0 ? t <= start : t > start) {
                list.add(m);
            }
        }
        return ok(array(direction == 0 ? tail(list, count) : head(list, count)));
    }

    private Conv convOf(Account a, JsonObject m) {
        return a.convs.get(str(m, "conversationID"));
    }

    private void insert(Conv c, JsonObject m) {
        long t = num(m, "time");
        int i = c.messages.size();
        while (i > 0 && num(c.messages.get(i - 1), "time") > t) {
            i--;
        }
        c.messages.add(i, m);
    }

    /**
     * Takes a message from the app: checks it, stores it in the sender's conversation and, when
     * deliver is set, hands copies to the other side (the peer, or every other group member).
     */
    Answer accept(String json, boolean deliver) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonElement e = parse(json);
        if (e == null || !e.isJsonObject()) {
            return err(ERR_PARAM, "message is not a JSON object");
        }
        JsonObject m = e.getAsJsonObject();
        return accept(a, m, deliver);
    }

    private Answer accept(Account a, JsonObject m, boolean deliver) {
        String chatType = empty(str(m, "chatType")) ? "chat" : str(m, "chatType");
        if ("typing".equals(chatType)) {
            // a typing notice is passed on, never stored
            return ok(m.toString());
        }
        String convId = str(m, "conversationID");
        if (empty(convId)) {
            convId = str(m, "toID");
        }
        if (empty(convId)) {
            return err(ERR_PARAM, "message has no receiver");
        }
        boolean group = "groupchat".equals(chatType);
        Group g = null;
        if (group) {
            g = groups.get(convId);
            if (g == null) {
                return notFound("group", convId);
            }
            if (!g.members.containsKey(a.uid)) {
                return err(ERR_FORBIDDEN, "not a member of group " + convId);
            }
        }
        if (empty(str(m, "id"))) {
            m.addProperty("id", newId());
        }
        if (num(m, "time") <= 0) {
            m.addProperty("time", System.currentTimeMillis());
        }
        m.addProperty("chatType", chatType);
        m.addProperty("conversationID", convId);
        if (empty(str(m, "toID"))) {
            m.addProperty("toID", convId);
        }
        m.addProperty("fromID", a.uid);
        m.addProperty("direction", 0);
        m.addProperty("isRead", 1);
        m.addProperty("isSuccess", deliver ? MSG_SENT : MSG_SENDING);
        if (!m.has("msgType")) {
            m.addProperty("msgType", 1);
        }

        Conv c = conv(a, convId, group ? CONV_GROUP : CONV_SINGLE, group ? g.name : userName(localPart(convId)));
        JsonObject old = a.byId.get(str(m, "id"));
        if (old != null) {
            Conv oc = convOf(a, old);
            if (oc != null) {
                oc.messages.remove(old);
            }
        }
        a.byId.put(str(m, "id"), m);
        insert(c, m);
        refreshLast(c);
        if (deliver) {
            if (group) {
                for (String member : g.members.keySet()) {
                    if (!member.equals(a.uid)) {
                        deliverTo(member, m, convId, CONV_GROUP, g.name);
                    }
                }
            } else if (!localPart(convId).equals(a.uid)) {
                deliverTo(localPart(convId), m, a.uid, CONV_SINGLE, userName(a.uid));
            }
            // the server's receipt: the message reached it
            JsonObject receipt = new JsonObject();
            receipt.addProperty("id", str(m, "id"));
            receipt.addProperty("chatType", "mstat");
            receipt.addProperty("conversationID", convId);
            receipt.addProperty("isSuccess", MSG_SENT);
            final String receiptJson = receipt.toString();
            post(() -> BJniUtil.onMessagesReceived(receiptJson));
        }
        changed(a, c);
        return ok(m.toString());
    }

    private void deliverTo(String user, JsonObject sent, String convId, int type, String convName) {
        Account r = account(user);
        JsonObject m = sent.deepCopy();
        m.addProperty("conversationID", convId);
        m.addProperty("direction", 1);
        m.addProperty("isRead", 0);
        m.addProperty("isSuccess", MSG_SENT);
        m.addProperty("fromName", userName(str(sent, "fromID")));
        JsonObject old = r.byId.get(str(m, "id"));
        Conv c = conv(r, convId, type, convName);
        if (old != null) {
            c.messages.remove(old);
        }
        r.byId.put(str(m, "id"), m);
        insert(c, m);
        refreshLast(c);
        r.undelivered.add(m);
    }

    Answer acceptAll(String json) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonElement e = parse(json);
        if (e == null || !e.isJsonArray()) {
            return err(ERR_PARAM, "messages are not a JSON array");
        }
        JsonArray out = new JsonArray();
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                return err(ERR_PARAM, "message is not a JSON object");
            }
            Answer one = accept(a, item.getAsJsonObject(), true);
            if (one.code != OK) {
                return one;
            }
            out.add(JsonParser.parseString(one.result));
        }
        return ok(out.toString());
    }

    Answer resend(String id) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonObject m = a.byId.get(id);
        if (m == null) {
            return notFound("message", id);
        }
        if (num(m, "direction") != 0) {
            return err(ERR_FORBIDDEN, "only sent messages can be resent");
        }
        return accept(a, m, true);
    }

    Answer deleteMessage(String id) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonObject m = a.byId.remove(id);
        if (m == null) {
            return notFound("message", id);
        }
        Conv c = convOf(a, m);
        if (c != null) {
            c.messages.remove(m);
            a.processLater.remove(id);
            refreshLast(c);
            changed(a, c);
        }
        return ok(m.toString());
    }

    Answer recall(String id) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonObject m = a.byId.get(id);
        if (m == null) {
            return notFound("message", id);
        }
        if (num(m, "direction") != 0) {
            return err(ERR_FORBIDDEN, "only own messages can be recalled");
        }
        revoke(m, "你撤回了一条消息");
        String peerText = userName(a.uid) + "撤回了一条消息";
        for (Account other : accounts.values()) {
            JsonObject copy = other == a ? null : other.byId.get(id);
            if (copy != null) {
                revoke(copy, peerText);
                Conv oc = convOf(other, copy);
                if (oc != null) {
                    refreshLast(oc);
                }
            }
        }
        Conv c = convOf(a, m);
        if (c != null) {
            refreshLast(c);
            changed(a, c);
        }
        return ok(m.toString());
    }

    private static void revoke(JsonObject m, String text) {
        m.addProperty("body", text);
        m.addProperty("msgType", -1);
        m.addProperty("chatType", "revoke");
    }

    Answer setStatus(String id, int status) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonObject m = a.byId.get(id);
        if (m == null) {
            return notFound("message", id);
        }
        m.addProperty("isSuccess", status);
        return ok(m.toString());
    }

    /** A voice message's body is JSON; its "s" flag 1 marks it played. */
    Answer voicePlayed(String id) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonObject m = a.byId.get(id);
        if (m == null) {
            return notFound("message", id);
        }
        JsonElement body = parse(str(m, "body"));
        if (body == null || !body.isJsonObject()) {
            return err(ERR_PARAM, "not a voice message: " + id);
        }
        body.getAsJsonObject().addProperty("s", 1);
        m.addProperty("body", body.toString());
        return ok(m.toString());
    }

    Answer markMessageRead(String id) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonObject m = a.byId.get(id);
        if (m == null) {
            return notFound("message", id);
        }
        m.addProperty("isRead", 1);
        Conv c = convOf(a, m);
        if (c != null) {
            changed(a, c);
        }
        return ok(id);
    }

    Answer markMessagesRead(List<String> ids) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        if (ids == null) {
            return err(ERR_PARAM, "message ids are not a JSON array");
        }
        for (String id : ids) {
            JsonObject m = a.byId.get(id);
            if (m == null) {
                return notFound("message", id);
            }
            m.addProperty("isRead", 1);
        }
        return ok(GSON.toJson(ids));
    }

    int messagesSize(String idsJson) {
        Account a = account();
        List<String> ids = idList(idsJson);
        int size = 0;
        if (a != null && ids != null) {
            for (String id : ids) {
                JsonObject m = a.byId.get(id);
                if (m != null) {
                    size += m.toString().getBytes(StandardCharsets.UTF_8).length;
                }
            }
        }
        return size;
    }

    Answer processLater(String idsJson, boolean removed) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonElement e = parse(idsJson);
        List<String> ids = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                ids.add(item.getAsString());
            }
        } else if (!empty(idsJson)) {
            ids.add(idsJson);
        }
        if (ids.isEmpty()) {
            return err(ERR_PARAM, "message ids missing");
        }
        for (String id : ids) {
            if (!a.byId.containsKey(id)) {
                return notFound("message", id);
            }
        }
        for (String id : ids) {
            if (removed) {
                a.processLater.remove(id);
            } else {
                a.processLater.add(id);
            }
        }
        post(BJniUtil::onProcessLaterUpdated);
        return ok(GSON.toJson(ids));
    }

    Answer fetchProcessLater() {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        List<JsonObject> list = new ArrayList<>();
        for (String id : a.processLater) {
            list.add(a.byId.get(id));
        }
        return ok(array(list));
    }

    /** Messages whose body contains the keyword, in one conversation or (empty id) in all. */
    List<JsonObject> findMessages(Account a, String convId, String keyword, long before, int batch) {
        List<JsonObject> list = new ArrayList<>();
        for (Conv c : a.convs.values()) {
            if (!empty(convId) && !c.id.equals(convId)) {
                continue;
            }
            for (JsonObject m : c.messages) {
                if (num(m, "msgType") != -1 && str(m, "body").contains(keyword) && (before <= 0 || num(m, "time") <= before)) {
                    list.add(m);
                }
            }
        }
        Collections.sort(list, (x, y) -> Long.compare(num(x, "time"), num(y, "time")));
        return tail(list, batch);
    }

    Answer searchMessages(String convId, String keyword, long before, int batch) {
        Account a = account();
        if (a == null) {
            return notLoggedIn();
        }
        if (empty(keyword)) {
            return err(ERR_PARAM, "keyword missing");
        }
        if (!empty(convId) && !a.convs.containsKey(convId)) {
            return notFound("conversation", convId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("keyword", keyword);
        o.add("historyMsgs", JsonParser.parseString(array(findMessages(a, convId, keyword, before, batch))));
        return ok(o.toString());
    }

    List<JsonObject> findUsers(String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (str(u, "userId").contains(keyword) || str(u, "name").contains(keyword)) {
                JsonObject p = new JsonObject();
                p.addProperty("uid", str(u, "userId"));
                p.addProperty("name", str(u, "name"));
                p.addProperty("dept", str(u, "department"));
                p.addProperty("avatar", str(u, "avatar"));
                list.add(p);
            }
        }
        return list;
    }

    Answer searchUsers(String keyword) {
        if (uid == null) {
            return notLoggedIn();
        }
        if (empty(keyword)) {
            return err(ERR_PARAM, "keyword missing");
        }
        JsonObject o = new JsonObject();
        o.addProperty("keyword", keyword);
        o.add("users", JsonParser.parseString(array(findUsers(keyword))));
        return ok(o.toString());
    }

    List<JsonObject> findGroups(String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(uid) && (g.name.contains(keyword) || g.jid.contains(keyword))) {
                list.add(groupJson(g));
            }
        }
        return list;
    }

    Answer searchGroups(String keyword) {
        if (uid == null) {
            return notLoggedIn();
        }
        if (empty(keyword)) {
            return err(ERR_PARAM, "keyword missing");
        }
        JsonObject o = new JsonObject();
        o.addProperty("keyword", keyword);
        o.add("groups", JsonParser.parseString(array(findGroups(keyword))));
        return ok(o.toString());
    }

    // ---------------------------------------------------------------- groups

    JsonObject memberJson(Group g, Member m) {
        JsonObject o = new JsonObject();
        JsonObject u = userJson(m.uid);
        o.addProperty("roomId", g.jid);
        o.addProperty("uid", m.uid);
        o.addProperty("name", str(u, "name"));
        o.addProperty("powerLevel", m.powerLevel);
        o.addProperty("avatar", str(u, "avatar"));
        o.addProperty("department", str(u, "department"));
        return o;
    }

    JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("jid", g.jid);
        o.addProperty("name", g.name);
        o.addProperty("description", g.description);
        o.addProperty("subject", g.subject);
        o.addProperty("picUrl", g.picUrl);
        o.addProperty("version", g.version);
        o.addProperty("ext", g.ext);
        o.addProperty("addMembersScope", g.addMembersScope);
        o.addProperty("isJoined", uid != null && g.members.containsKey(uid) ? 1 : 0);
        JsonArray members = new JsonArray();
        List<Member> sorted = new ArrayList<>(g.members.values());
        Collections.sort(sorted, (x, y) -> x.powerLevel - y.powerLevel);
        for (Member m : sorted) {
            members.add(memberJson(g, m));
        }
        o.add("members", members);
        return o;
    }

    /** The group, or the error answer; role is the highest power level needed (-1: none). */
    private Object findGroup(String gid, int role) {
        if (uid == null) {
            return notLoggedIn();
        }
        if (empty(gid)) {
            return err(ERR_PARAM, "group id missing");
        }
        Group g = groups.get(gid);
        if (g == null) {
            return notFound("group", gid);
        }
        if (role >= 0) {
            Member me = g.members.get(uid);
            if (me == null || me.powerLevel > role) {
                return err(ERR_FORBIDDEN, "not allowed in group " + gid);
            }
        }
        return g;
    }

    private void addMember(Group g, String user, int power) {
        Member m = new Member();
        m.uid = user;
        m.powerLevel = power;
        g.members.put(user, m);
        Conv c = conv(account(user), g.jid, CONV_GROUP, g.name);
        if (c.lastMsgTime == 0) {
            c.lastMsgTime = System.currentTimeMillis();
        }
    }

    private Answer groupChanged(Group g) {
        g.version++;
        final String gid = g.jid;
        final String json = groupJson(g).toString();
        post(() -> BJniUtil.onGroupInfoChanged(gid, json));
        return ok(json);
    }

    Answer createGroup(String name, String desc, String membersJson, String ext) {
        if (uid == null) {
            return notLoggedIn();
        }
        List<String> ids = idList(membersJson);
        if (ids == null) {
            return err(ERR_PARAM, "members are not a JSON array");
        }
        ids.remove(uid);
        if (ids.isEmpty()) {
            return err(ERR_PARAM, "a group needs at least one other member");
        }
        Group g = new Group();
        g.jid = "group" + newId();
        if (empty(name)) {
            StringBuilder sb = new StringBuilder(userName(uid));
            for (int i = 0; i < ids.size() && i < 2; i++) {
                sb.append('、').append(userName(ids.get(i)));
            }
            name = sb.toString();
        }
        g.name = name;
        g.description = desc == null ? "" : desc;
        g.ext = ext;
        groups.put(g.jid, g);
        addMember(g, uid, POWER_OWNER);
        for (String id : ids) {
            addMember(g, id, POWER_MEMBER);
        }
        changed(account(), account().convs.get(g.jid));
        return ok(groupJson(g).toString());
    }

    Answer groupInfo(String gid) {
        Object f = findGroup(gid, -1);
        return f instanceof Answer ? (Answer) f : ok(groupJson((Group) f).toString());
    }

    Answer updateGroup(String gid, String name, String desc) {
        Object f = findGroup(gid, POWER_MEMBER);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Group g = (Group) f;
        if (!empty(name)) {
            g.name = name;
        }
        if (desc != null) {
            g.description = desc;
        }
        return groupChanged(g);
    }

    Answer addMembers(String gid, String membersJson) {
        Object f = findGroup(gid, POWER_MEMBER);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Group g = (Group) f;
        if (g.addMembersScope == 1 && g.members.get(uid).powerLevel > POWER_ADMIN) {
            return err(ERR_FORBIDDEN, "only admins add members to group " + gid);
        }
        List<String> ids = idList(membersJson);
        if (ids == null || ids.isEmpty()) {
            return err(ERR_PARAM, "members missing");
        }
        for (String id : ids) {
            if (!g.members.containsKey(id)) {
                addMember(g, id, POWER_MEMBER);
            }
        }
        return groupChanged(g);
    }

    Answer removeMembers(String gid, String membersJson) {
        Object f = findGroup(gid, POWER_ADMIN);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Group g = (Group) f;
        List<String> ids = idList(membersJson);
        if (ids == null || ids.isEmpty()) {
            return err(ERR_PARAM, "members missing");
        }
        int myPower = g.members.get(uid).powerLevel;
        for (String id : ids) {
            Member m = g.members.get(id);
            if (m == null) {
                return notFound("member", id);
            }
            if (m.powerLevel <= myPower) {
                return err(ERR_FORBIDDEN, "cannot remove " + id);
            }
        }
        for (String id : ids) {
            g.members.remove(id);
            account(id).convs.remove(gid);
        }
        return groupChanged(g);
    }

    Answer setAdmins(String gid, String membersJson, boolean admin) {
        Object f = findGroup(gid, POWER_OWNER);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Group g = (Group) f;
        List<String> ids = idList(membersJson);
        if (ids == null || ids.isEmpty()) {
            return err(ERR_PARAM, "members missing");
        }
        for (String id : ids) {
            Member m = g.members.get(id);
            if (m == null) {
                return notFound("member", id);
            }
            if (m.powerLevel != POWER_OWNER) {
                m.powerLevel = admin ? POWER_ADMIN : POWER_MEMBER;
            }
        }
        return groupChanged(g);
    }

    Answer dismiss(String gid) {
        Object f = findGroup(gid, POWER_OWNER);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Group g = groups.remove(gid);
        for (String member : g.members.keySet()) {
            account(member).convs.remove(gid);
        }
        final String list = GSON.toJson(myGroupIds());
        post(() -> BJniUtil.onGroupListChanged(list));
        return ok(gid);
    }

    Answer join(String gid) {
        Object f = findGroup(gid, -1);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Group g = (Group) f;
        if (!g.members.containsKey(uid)) {
            addMember(g, uid, POWER_MEMBER);
            changed(account(), account().convs.get(gid));
            return groupChanged(g);
        }
        return ok(groupJson(g).toString());
    }

    Answer leave(String gid) {
        Object f = findGroup(gid, POWER_MEMBER);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Group g = (Group) f;
        Member me = g.members.remove(uid);
        account().convs.remove(gid);
        if (g.members.isEmpty()) {
            groups.remove(gid);
            return ok(gid);
        }
        if (me.powerLevel == POWER_OWNER) {
            Member next = null;
            for (Member m : g.members.values()) {
                if (next == null || m.powerLevel < next.powerLevel) {
                    next = m;
                }
            }
            next.powerLevel = POWER_OWNER;
        }
        groupChanged(g);
        return ok(gid);
    }

    Answer setScope(String gid, int scope) {
        Object f = findGroup(gid, POWER_ADMIN);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Group g = (Group) f;
        g.addMembersScope = scope;
        return groupChanged(g);
    }

    List<String> myGroupIds() {
        List<String> ids = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(uid)) {
                ids.add(g.jid);
            }
        }
        return ids;
    }

    Answer searchGroupMember(String gid, String keyword) {
        Object f = findGroup(gid, -1);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Group g = (Group) f;
        String k = keyword == null ? "" : keyword;
        JsonArray members = new JsonArray();
        for (Member m : g.members.values()) {
            if (m.uid.contains(k) || userName(m.uid).contains(k)) {
                members.add(memberJson(g, m));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("keyword", keyword);
        o.add("members", members);
        return ok(o.toString());
    }

    // ---------------------------------------------------------------- calls

    JsonObject roomJson(Room r) {
        JsonObject o = new JsonObject();
        o.addProperty("avRoomId", r.avRoomId);
        o.addProperty("avRoomStatus", r.status);
        o.addProperty("avRoomMediaType", r.mediaType);
        o.addProperty("avRoomChatType", r.chatType);
        o.addProperty("conversationToId", r.conversationToId);
        o.addProperty("creator", r.creator);
        JsonArray members = new JsonArray();
        for (Map.Entry<String, Integer> e : r.members.entrySet()) {
            JsonObject m = new JsonObject();
            m.add("userInfo", userJson(e.getKey()).deepCopy());
            m.addProperty("inviter", r.inviters.get(e.getKey()));
            m.addProperty("status", e.getValue());
            m.addProperty("avStatus", r.mediaType);
            members.add(m);
        }
        o.add("members", members);
        return o;
    }

    Room activeRoomFor(String convId) {
        for (Room r : rooms.values()) {
            if (r.status == ROOM_ACTIVE && r.conversationToId.equals(convId)) {
                return r;
            }
        }
        return null;
    }

    Answer createRoom(String convId, List<String> members, int mediaType, int chatType) {
        if (uid == null) {
            return notLoggedIn();
        }
        if (empty(convId) || members == null || members.isEmpty()) {
            return err(ERR_PARAM, "call needs a conversation and members");
        }
        if (activeRoomFor(convId) != null) {
            return err(ERR_FORBIDDEN, "a call is already running in " + convId);
        }
        Room r = new Room();
        // call rooms are numbered: the app enters the media room under Integer.valueOf(avRoomId)
        r.avRoomId = String.valueOf(rooms.size() + 1);
        r.mediaType = mediaType;
        r.chatType = chatType;
        r.conversationToId = convId;
        r.creator = uid;
        r.members.put(uid, MEMBER_CONNECTED);
        for (String m : members) {
            if (!m.equals(uid)) {
                r.members.put(m, MEMBER_CALLING);
                r.inviters.put(m, uid);
            }
        }
        rooms.put(r.avRoomId, r);
        return ok(roomJson(r).toString());
    }

    private Object findRoom(String roomId) {
        if (uid == null) {
            return notLoggedIn();
        }
        Room r = empty(roomId) ? null : rooms.get(roomId);
        if (r == null || r.status != ROOM_ACTIVE) {
            return notFound("call room", roomId);
        }
        return r;
    }

    Answer enterRoom(String roomId) {
        Object f = findRoom(roomId);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Room r = (Room) f;
        r.members.put(uid, MEMBER_CONNECTED);
        final String id = r.avRoomId;
        final String json = roomJson(r).toString();
        post(() -> BJniUtil.onOtherConnectAVRoom(id, GSON.toJson(Collections.singletonList(uid)), json));
        return ok(json);
    }

    /** joinAVRoom gets the room as JSON (its avRoomId) or the room id itself. */
    Answer joinRoom(String roomJsonOrId) {
        JsonElement e = parse(roomJsonOrId);
        String id = e != null && e.isJsonObject() ? str(e.getAsJsonObject(), "avRoomId") : roomJsonOrId;
        return enterRoom(id);
    }

    Answer invite(String roomId, String usersJson) {
        Object f = findRoom(roomId);
        if (f instanceof Answer) {
            return (Answer) f;
        }
        Room r = (Room) f;
        List<String> ids = idList(usersJson);
        if (ids == null || ids.isEmpty()) {
            return err(ERR_PARAM, "users missing");
        }
        for (String id : ids) {
            if (!r.members.containsKey(id) || r.members.get(id) != MEMBER_CONNECTED) {
                r.members.put(id, MEMBER_CALLING);
                r.inviters.put(id, uid);
            }
        }
        final String json = roomJson(r).toString();
        post(() -> BJniUtil.onChangeAVRoomInfo(json));
        return ok(json);
    }

    private Answer leaveRoom(Room r, int status) {
        r.members.put(uid, status);
        int connected = 0;
        for (int s : r.members.values()) {
            if (s == MEMBER_CONNECTED || s == MEMBER_CALLING) {
                connected++;
            }
        }
        final String id = r.avRoomId;
        final String to = r.conversationToId;
        if (r.chatType == 0 || connected <= 1) {
            r.status = ROOM_NOTHING;
        } else {
            final String json = roomJson(r).toString();
            post(() -> BJniUtil.onChangeAVRoomInfo(json));
        }
        // the one who leaves is told the call ended for them, also when the group's call goes on
        post(() -> BJniUtil.onQuitAVRoom(id));
        post(() -> BJniUtil.onQuitAVRoomByConversationToId(to));
        return ok(roomJson(r).toString());
    }

    Answer quitRoom(String roomId) {
        Object f = findRoom(roomId);
        return f instanceof Answer ? (Answer) f : leaveRoom((Room) f, MEMBER_GONE);
    }

    Answer rejectRoom(String roomId) {
        Object f = findRoom(roomId);
        return f instanceof Answer ? (Answer) f : leaveRoom((Room) f, MEMBER_GONE);
    }

    Answer quitRoomByConv(String convId) {
        if (uid == null) {
            return notLoggedIn();
        }
        Room r = empty(convId) ? null : activeRoomFor(convId);
        return r == null ? notFound("call in conversation", convId) : leaveRoom(r, MEMBER_GONE);
    }

    Answer roomInfo(String convId) {
        if (uid == null) {
            return notLoggedIn();
        }
        Room r = empty(convId) ? null : activeRoomFor(convId);
        return r == null ? notFound("call in conversation", convId) : ok(roomJson(r).toString());
    }

    // ---------------------------------------------------------------- events

    void post(Runnable r) {
        events.add(r);
    }

    List<Runnable> drainEvents() {
        List<Runnable> list = new ArrayList<>(events);
        events.clear();
        return list;
    }
}
