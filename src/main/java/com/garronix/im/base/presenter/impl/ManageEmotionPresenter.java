/*
 * Keeps the user's collected sticker images in step between the local emoticon directory and a
 * JSON list stored under the "kCollectionCacheKey" remote config key. The view supplies the files
 * to delete or the paths to add, and it receives the refreshed directory listing. The cached
 * dictionary entry is read through the data model, edited on a background thread and written back
 * with ConfigAPI. setView must be called before any other method, because every method reads the
 * view field. Deletion matches remote entries by the "name=" parameter of their URL; addition
 * uploads each image and stores the URL returned by a persistence request.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.common.CommonUploader;
import com.garronix.im.base.jsonbean.GeneralStringJson;
import com.garronix.im.base.jsonbean.RemoteConfig;
import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.module.Dictionary;
import com.garronix.im.base.presenter.IManageEmotionPresenter;
import com.garronix.im.base.presenter.model.IDictionaryDataModel;
import com.garronix.im.base.presenter.model.impl.DictionaryDataModel;
import com.garronix.im.base.presenter.views.IManageEmotionView;
import com.garronix.im.base.protocol.ConfigAPI;
import com.garronix.im.base.protocol.HttpRequestCallback;
import com.garronix.im.base.protocol.HttpUrlConnectionHandler;
import com.garronix.im.base.protocol.Protocol;
import com.garronix.im.base.protocol.ProtocolCallback;
import com.garronix.im.base.transit.IUploadRequestComplete;
import com.garronix.im.base.transit.UploadImageRequest;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.EmotionUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManageEmotionPresenter implements IManageEmotionPresenter {

    private static final String TAG = ManageEmotionPresenter.class.getSimpleName();

    /**
     * Set only through setView and null until then.
     */
    IManageEmotionView manageEmotionView;
    /**
     * Source of the cached config dictionary that both sync tasks start from.
     */
    IDictionaryDataModel dictionaryDataModel = new DictionaryDataModel();

    @Override
    public boolean deleteEmotions() {

        // Files are deleted on the calling thread before the remote list is touched, so the
        // listing at the end of the method already excludes them.
        final List<File> deletedEmotions = manageEmotionView.getDeletedEmotions();

        // Only bare file names are kept, for matching against remote URLs; a name is used up when
        // it matches.
        final List<String> deletedEmotionNames = new ArrayList<>(deletedEmotions.size());
        for (File emoji : deletedEmotions) {
            deletedEmotionNames.add(emoji.getName());
            emoji.delete();
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This is the category 1 entry for the collection key; an empty value means there
                // is no remote list yet, and the list stays empty.
                Dictionary dictionary = dictionaryDataModel.getDictOfCategoryByKey("kCollectionCacheKey", 1);
                List<RemoteConfig.EmotionItem> remoteItems = new ArrayList<RemoteConfig.EmotionItem>();
                if (!TextUtils.isEmpty(dictionary.value)) {
                    remoteItems = JsonUtils.getGson().fromJson(dictionary.value, new TypeToken<List<RemoteConfig.EmotionItem>>() {
                    }.getType());
                }
                // Drop remote entries whose "name=" parameter matches a deleted local file
                for (int i = 0; i < remoteItems.size(); i++) {
                    if (remoteItems.size() == 0) {
                        break;
                    }
                    RemoteConfig.EmotionItem emotionItem = remoteItems.get(i);
                    if (emotionItem.httpUrl.contains("name=")) {
                        // The text after the first "name=" is compared with the file names; for
                        // example, ".../img?name=a.png" yields "a.png".
                        String url = emotionItem.httpUrl.substring(emotionItem.httpUrl.indexOf("name=") + 5);
                        int index = deletedEmotionNames.indexOf(url);
                        if (index > -1) {
                            // Because the matched name is removed, one deleted file removes at
                            // most one remote entry, and a second entry with the same name stays.
                            deletedEmotionNames.remove(index);
                            remoteItems.remove(i);
                            // Step back, because the next entry has shifted into position i.
                            i--;
                        }
                    }
                }
                List<RemoteConfig.ConfigItem> configItems = new ArrayList<RemoteConfig.ConfigItem>();
                RemoteConfig.ConfigItem item = new RemoteConfig.ConfigItem();
                item.key = "kCollectionCacheKey";
                // The remaining list replaces the whole remote value; an emptied list is sent as
                // "[]".
                item.value = remoteItems.size() == 0 ? "[]" : JsonUtils.getGson().toJson(remoteItems);
                configItems.add(item);
                // Both callbacks are empty, so the result of the push never reaches the view.
                ConfigAPI.setRemoteConfig(configItems, new ProtocolCallback.UnitCallback<RemoteConfig>() {
                    @Override
                    public void onCompleted(RemoteConfig remoteConfig) {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });
        // Runs as soon as the background task is queued, so the view refreshes from disk without
        // waiting for the remote update.
        manageEmotionView.setEmotionList(Arrays.asList(EmotionUtils.EMOJICON_DIR.list()));

        return true;
    }

    @Override
    public boolean addEmotions() {

        // The number of paths here decides when the single remote push happens.
        final List<String> addEmoj = manageEmotionView.getAddedEmotions();

        // Saving and the view refresh happen on the calling thread; uploads and the config push
        // follow in the background.
        EmotionUtils.saveImgToFavoriteEmojiconDir(BtalkIMApp.getContext(), addEmoj);
        manageEmotionView.setEmotionList(Arrays.asList(EmotionUtils.EMOJICON_DIR.list()));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Dictionary dictionary = dictionaryDataModel.getDictOfCategoryByKey("kCollectionCacheKey", 1);
                List<RemoteConfig.EmotionItem> remoteItems = new ArrayList<RemoteConfig.EmotionItem>();
                if (!TextUtils.isEmpty(dictionary.value)) {
                    remoteItems = JsonUtils.getGson().fromJson(dictionary.value, new TypeToken<List<RemoteConfig.EmotionItem>>() {
                    }.getType());
                }
                final List<RemoteConfig.ConfigItem> configItems = new ArrayList<RemoteConfig.ConfigItem>();
                final RemoteConfig.ConfigItem configItem = new RemoteConfig.ConfigItem();
                configItem.key = "kCollectionCacheKey";
                // The version read with the dictionary is sent along with the new value.
                configItem.version = String.valueOf(dictionary.version);
                configItems.add(configItem);
                // The callbacks below add to this list; the raw type lets them add EmotionItem
                // objects through a final reference.
                final List finalRemoteItems = remoteItems;
                // Counts finished uploads; the config is pushed once all of them are done
                final int[] current = {0};
                // Each path starts its own upload; when addEmoj is empty, no upload starts and
                // nothing is pushed.
                for (String path : addEmoj) {
                    UploadImageRequest imageRequest = new UploadImageRequest();
                    imageRequest.FileType = 1;
                    imageRequest.filePath = path;
                    imageRequest.requestComplete = new IUploadRequestComplete() {

                        @Override
                        public void onRequestComplete(String request, UploadImageResult result) {
                            // A missing result or URL is routed to onError, so it still counts
                            // toward the total and the push can still happen.
                            if (result == null || TextUtils.isEmpty(result.httpUrl)) {
                                onError("upload failed");
                                return;
                            }
                            // The full URL, with its domain added, is URL-encoded so it can travel
                            // as the url query parameter.
                            String url = URLEncoder.encode(BtalkStringUtils.addFilePathDomain(result.httpUrl));
                            HttpUrlConnectionHandler.executeGet(Constants.Config.PERSISTENT_IMAGE + "?url=" + url, new HttpRequestCallback() {
                                @Override
                                public void onComplete(InputStream inputStream) {
                                    try {
                                        String pesistentResult = Protocol.parseStream(inputStream);
                                        GeneralStringJson general = JsonUtils.getGson().fromJson(pesistentResult, GeneralStringJson.class);
                                        RemoteConfig.EmotionItem remoteItem = new RemoteConfig.EmotionItem();
                                        // The data field of the persistence reply is stored as the
                                        // collected item's URL.
                                        remoteItem.httpUrl = general.data;
                                        // current is also the lock that guards both the shared
                                        // list and the counter.
                                        synchronized (current) {
                                            finalRemoteItems.add(remoteItem);
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(TAG, "error", e);
                                    }
                                    // This block is outside the try, so a parse failure still
                                    // counts as finished; for example, with three paths, the third
                                    // completion of any kind serializes the list and pushes it
                                    // once.
                                    synchronized (current) {
                                        current[0]++;
                                        if (current[0] == addEmoj.size()) {
                                            configItem.value = JsonUtils.getGson().toJson(finalRemoteItems);
                                            ConfigAPI.setRemoteConfig(configItems, null);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // A failed persistence request adds no item but still counts
                                    // as finished.
                                    synchronized (current) {
                                        current[0]++;
                                        if (current[0] == addEmoj.size()) {
                                            configItem.value = JsonUtils.getGson().toJson(finalRemoteItems);
                                            ConfigAPI.setRemoteConfig(configItems, null);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            // A failed upload counts as finished too; success, persistence failure
                            // and upload failure all use the same counter.
                            synchronized (current) {
                                current[0]++;
                                if (current[0] == addEmoj.size()) {
                                    configItem.value = JsonUtils.getGson().toJson(finalRemoteItems);
                                    ConfigAPI.setRemoteConfig(configItems, null);
                                }
                            }

                        }
                    };
                    CommonUploader.getInstance().setUploadImageRequest(imageRequest);
                }
            }
        });
        return true;
    }

    @Override
    public void setView(IManageEmotionView manageEmotionView) {
        this.manageEmotionView = manageEmotionView;
    }

    @Override
    public void loadLocalEmotions() {
        // Shows the current file names in the emoticon directory and does not touch the remote
        // config.
        manageEmotionView.setEmotionList(Arrays.asList(EmotionUtils.EMOJICON_DIR.list()));
    }
}
