package com.garronix.im.base.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.view.faceGridView.EmoticonEntity;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoticon tables of the chat panel. Bundled packages are the folders under the assets folder
 * "emoticons" ("default" is the default table, every other folder an extra group); the user's
 * favourites are the files of EMOJICON_DIR. An emoticon's shortcut is "[name]".
 */
public class EmotionUtils {
    private static final String TAG = "EmotionUtils";
    private static final String ASSET_ROOT = "emoticons";
    private static final String DEFAULT_PACKAGE = "default";

    /**
     * The folder of the user's favourite emoticons.
     */
    public static final File EMOJICON_DIR = new File(BtalkIMApp.getContext().getFilesDir(), "emoticon_favorite");

    private static Map<String, EmoticonEntity> defaultEmotions;
    private static Map<String, Map<String, EmoticonEntity>> extEmotions;

    /**
     * shortcut -> emoticon of the default package (read once).
     */
    public static synchronized Map<String, EmoticonEntity> getDefaultEmotion(Context context) {
        if (defaultEmotions == null) {
            defaultEmotions = loadAssetPackage(context.getAssets(), DEFAULT_PACKAGE);
        }
        return defaultEmotions;
    }

    /**
     * package name -> (shortcut -> emoticon) of the other bundled packages (read once).
     */
    public static synchronized Map<String, Map<String, EmoticonEntity>> getExtEmotionsMap(Context context) {
        if (extEmotions == null) {
            extEmotions = new LinkedHashMap<>();
            AssetManager assets = context.getAssets();
            try {
                String[] packages = assets.list(ASSET_ROOT);
                if (packages != null) {
                    for (String pkg : packages) {
                        if (DEFAULT_PACKAGE.equals(pkg)) continue;
                        Map<String, EmoticonEntity> map = loadAssetPackage(assets, pkg);
                        if (!map.isEmpty()) extEmotions.put(pkg, map);
                    }
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "getExtEmotionsMap", e);
            }
        }
        return extEmotions;
    }

    /**
     * shortcut -> emoticon of the favourite files, read fresh each time.
     */
    public static Map<String, EmoticonEntity> getFavoriteMap(Context context) {
        Map<String, EmoticonEntity> map = new LinkedHashMap<>();
        File[] files = EMOJICON_DIR.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) continue;
                EmoticonEntity entity = entity(file.getName(), file.getAbsolutePath());
                map.put(entity.shortCut, entity);
            }
        }
        return map;
    }

    /**
     * Copies the images at the given paths into EMOJICON_DIR (under their own names).
     */
    public static void saveImgToFavoriteEmojiconDir(Context context, List<String> paths) {
        if (paths == null) return;
        if (!EMOJICON_DIR.exists()) EMOJICON_DIR.mkdirs();
        for (String path : paths) {
            if (path == null) continue;
            File src = new File(path);
            if (src.isFile()) FileUtils.copyFile(src, new File(EMOJICON_DIR, src.getName()));
        }
    }

    private static Map<String, EmoticonEntity> loadAssetPackage(AssetManager assets, String pkg) {
        Map<String, EmoticonEntity> map = new LinkedHashMap<>();
        try {
            String[] files = assets.list(ASSET_ROOT + "/" + pkg);
            if (files != null) {
                for (String file : files) {
                    EmoticonEntity entity = entity(file, "asset:///" + ASSET_ROOT + "/" + pkg + "/" + file);
                    map.put(entity.shortCut, entity);
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "loadAssetPackage " + pkg, e);
        }
        return map;
    }

    private static EmoticonEntity entity(String fileName, String path) {
        int dot = fileName.lastIndexOf('.');
        String name = dot > 0 ? fileName.substring(0, dot) : fileName;
        EmoticonEntity entity = new EmoticonEntity();
        entity.id = name;
        entity.shortCut = "[" + name + "]";
        entity.tip = name;
        entity.fileOrg = path;
        entity.multiframe = fileName.toLowerCase().endsWith(".gif") ? 1 : 0;
        return entity;
    }
}
