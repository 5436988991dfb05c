package com.garronix.im.base.jsonbean;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/**
 * Collects the three parts of a search (users, groups, messages) for one JS call and resolves
 * its promise with {user, group, msg} once every part asked for has arrived. Parts not asked for
 * start as done.
 */
public class SearchBean {
    private final Promise promise;
    private boolean groupDone;
    private boolean userDone;
    private boolean msgDone;
    private WritableMap user;
    private WritableMap group;
    private WritableMap msg;

    public SearchBean(Promise promise, boolean groupDone, boolean userDone, boolean msgDone) {
        this.promise = promise;
        this.groupDone = groupDone;
        this.userDone = userDone;
        this.msgDone = msgDone;
    }

    public synchronized void setUser(WritableMap user) {
        this.user = user;
        userDone = true;
        resolveIfDone();
    }

    public synchronized void setGroup(WritableMap group) {
        this.group = group;
        groupDone = true;
        resolveIfDone();
    }

    public synchronized void setMsg(WritableMap msg) {
        this.msg = msg;
        msgDone = true;
        resolveIfDone();
    }

    private void resolveIfDone() {
        if (!(userDone && groupDone && msgDone)) return;
        WritableMap result = Arguments.createMap();
        if (user != null) result.putMap("user", user);
        if (group != null) result.putMap("group", group);
        if (msg != null) result.putMap("msg", msg);
        promise.resolve(result);
    }
}
