package com.garronix.im.base.presenter.model.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.module.FavouriteMessage;
import com.garronix.im.base.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Favourite messages kept as JSON in the app's preferences, keyed by message id.
 */
public class FavouriteDataModel {
    private static final String PREFERENCE_NAME = "btalk_favourite";

    private SharedPreferences preferences() {
        return BtalkIMApp.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void insertOrReplaceFavouriteMsgs(List<FavouriteMessage> messages) {
        SharedPreferences.Editor editor = preferences().edit();
        for (FavouriteMessage message : messages) {
            if (message != null && message.getId() != null) {
                editor.putString(message.getId(), JsonUtils.getGson().toJson(message));
            }
        }
        editor.apply();
    }

    public void deleteFavouriteMsg(FavouriteMessage message) {
        if (message != null && message.getId() != null) {
            preferences().edit().remove(message.getId()).apply();
        }
    }

    /**
     * All favourites, newest first.
     */
    public List<FavouriteMessage> getAllFavouriteMsg() {
        List<FavouriteMessage> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                FavouriteMessage message = JsonUtils.getGson().fromJson((String) entry.getValue(), FavouriteMessage.class);
                if (message != null) list.add(message);
            }
        }
        Collections.sort(list, new Comparator<FavouriteMessage>() {
            @Override
            public int compare(FavouriteMessage a, FavouriteMessage b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }
}
