package com.garronix.im.base.presenter.model.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.module.Dictionary;
import com.garronix.im.base.presenter.model.IDictionaryDataModel;
import com.garronix.im.base.util.JsonUtils;

/**
 * Dictionary entries kept as JSON in the app's preferences, one entry per category and key.
 */
public class DictionaryDataModel implements IDictionaryDataModel {
    private static final String PREFERENCE_NAME = "btalk_dictionary";

    private SharedPreferences preferences() {
        return BtalkIMApp.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String storeKey(int category, String key) {
        return category + "|" + key;
    }

    @Override
    public Dictionary getDictOfCategoryByKey(String key, int category) {
        String json = preferences().getString(storeKey(category, key), null);
        Dictionary dictionary = json == null ? null : JsonUtils.getGson().fromJson(json, Dictionary.class);
        if (dictionary == null) {
            dictionary = new Dictionary();
            dictionary.key = key;
            dictionary.category = category;
        }
        return dictionary;
    }

    @Override
    public void insertOrUpdateDict(Dictionary dictionary) {
        preferences().edit()
                .putString(storeKey(dictionary.category, dictionary.key), JsonUtils.getGson().toJson(dictionary))
                .apply();
    }
}
