/*
 * Loads the signed-in user's settings from the native layer into the CurrentPreference singleton,
 * reports a device identifier that depends on the push setting, and keeps a local folder of
 * favourite emoticons in step with a remote list. loadPreference sets the user id, password, name
 * and session before it calls loadProfile, then uses the loaded profile to decide on the message
 * sound. Emoticon syncing queues downloads through CommonDownloader and deletes local files that
 * the remote list no longer names.
 */
package com.garronix.im.base.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.common.CommonDownloader;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.RemoteConfig;
import com.garronix.im.base.module.CurUserConfig;
import com.garronix.im.base.presenter.ISystemPresenter;
import com.garronix.im.base.presenter.model.IDictionaryDataModel;
import com.garronix.im.base.presenter.model.impl.DictionaryDataModel;
import com.garronix.im.base.protocol.Protocol;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.transit.DownloadRequest;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MediaUtils;
import com.garronix.im.base.util.PhoneInfoUtils;
import com.garronix.im.common.CommonConfig;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SystemPresenter implements ISystemPresenter {

    protected IDictionaryDataModel dictionaryDataModel = new DictionaryDataModel();
    private static final String TAG = "SystemPresenter";


    @Override
    public void loadPreference(Context context, boolean isLogoutFailed) {
        // The native layer returns the current user's config as JSON; an empty string means there
        // is no stored user, and the else branch then blanks the id and password.
        String str = BJniUtil.getCurUserConfig();
        LogUtil.d(TAG, "configStr:" + str);
        if (!TextUtils.isEmpty(str)) {
            CurUserConfig config = JsonUtils.getGson().fromJson(str, CurUserConfig.class);
            CurrentPreference.getInstance().setUserId(config.getUid());
            CurrentPreference.getInstance().setPassword(config.getPassword());
            CurrentPreference.getInstance().setFullName(config.getChineseName());
            // The session is the part of the password after its first '@': for "abc@tok" the index
            // is 3 and the session becomes "tok". With no '@' the session keeps its earlier value,
            // and a trailing '@' gives an empty session.
            int index = config.getPassword().indexOf("@");
            if (index > -1 && index < config.getPassword().length()) {
                CurrentPreference.getInstance().setSession(config.getPassword().substring(index + 1));
            }
        } else {
            CurrentPreference.getInstance().setUserId("");
            CurrentPreference.getInstance().setPassword("");
        }

        CurrentPreference.getInstance().loadProfile();

        // The new-message sound is loaded only when sound is turned on in the profile that
        // loadProfile just read.
        if (CurrentPreference.getInstance().isTurnOnMsgSound()) {
            MediaUtils.loadNewMsgSound(BtalkIMApp.getContext(), CommonConfig.DEFAULT_NEW_MSG);
        }
    }

    @Override
    public boolean checkUnique() {
        // With push on, the real device ID is uploaded and false is returned; with push off, the
        // literal "(null)" is uploaded and true is returned. The upload happens in both cases.
        String uniqueId = "(null)";
        boolean isUnique = true;
        if (CurrentPreference.getInstance().isTurnOnPsuh()) {
            uniqueId = PhoneInfoUtils.getUniqueID();
            isUnique = false;
        }
        Protocol.uploadSelfImei(uniqueId);
        return isUnique;
    }


    /**
     * The remote value is a JSON array of emoticons. Each item with a URL is queued for download
     * into emoticon_favorite, and afterwards any local file whose name no remote item produced is
     * deleted.
     */
    private void handleMyEmotion(RemoteConfig.ConfigItem item) {
        if (!TextUtils.isEmpty(item.value)) {
            List<RemoteConfig.EmotionItem> onlineItems = JsonUtils.getGson().fromJson(item.value, new TypeToken<List<RemoteConfig.EmotionItem>>() {
            }.getType());
            File rootDir = new File(BtalkIMApp.getContext().getFilesDir(), "emoticon_favorite");
            String[] localEmos = rootDir.list();
            List<String> localList = new ArrayList<String>();
            if (localEmos != null && localEmos.length > 0) {
                for (String localName : localEmos) {
                    localList.add(localName);
                }
            }
            for (RemoteConfig.EmotionItem emotionItem : onlineItems) {
                if (emotionItem == null || emotionItem.httpUrl == null) {
                    continue;
                }

                final String fileName;
                // The file name is everything after the first "name=" in the URL, e.g.
                // ".../img?name=cat.gif" gives "cat.gif". A URL without it gets a random UUID
                // name, which never matches an existing local file, so such an item is always
                // saved as a new file.
                if (emotionItem.httpUrl.contains("name=")) {
                    fileName = emotionItem.httpUrl.substring(emotionItem.httpUrl.indexOf("name=") + 5);
                } else {
                    fileName = UUID.randomUUID() + ".jpg";
                }

                // Removing the name from localList marks that local file as still wanted, so the
                // cleanup loop below keeps it.
                localList.remove(fileName);
                File emotionFile = new File(rootDir, fileName);
                // A name taken from the URL may contain path segments such as "../". Any entry
                // whose resolved file falls outside rootDir is skipped and not downloaded.
                if (!isInsideDir(rootDir, emotionFile)) {
                    continue;
                }

                DownloadRequest request = new DownloadRequest();
                request.url = BtalkStringUtils.addFilePathDomain(emotionItem.httpUrl);
                request.savePath = emotionFile.getAbsolutePath();
                CommonDownloader.getInsatnce().setDownloadRequest(request);

            }
            // 删除线上已不存在的本地表情
            for (String localName : localList) {
                File rFile = new File(rootDir, localName);
                rFile.delete();
            }
        }

    }

    /**
     * Compares canonical paths, which resolve "..", and appends a separator so that a sibling such
     * as "emoticon_favorite2" does not pass the prefix test. Any IOException while resolving
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
