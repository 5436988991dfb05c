/*
 * Keeps a single shared store of parsed per-project configs and of the build type chosen for each
 * project, backed by a private app directory and a remote download. init must run first: it
 * resolves the folder and reads the saved build-type map, which file paths and loadConfig rely on.
 * loadConfig can read a cached JSON copy, then always fetches the remote JSON asynchronously with
 * OkHttp, moving to the next URL template when a request fails. A fetched body is parsed, written
 * back as the cache, stored in mConfigData, and overlaid with the user's custom build types from a
 * serialized file.
 */
package com.obdetro.debugbutton.config;

import android.app.Application;
import android.content.Context;

import com.evsafen.sdk.utils.Log;
import com.obdetro.debugbutton.DebugButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConfigManager {

    private static ConfigManager ourInstance = new ConfigManager();

    /**
     * Project ID to parsed model. getConfigData returns this same map, and it is also written from
     * OkHttp's background callback thread.
     */
    private Map<String, ConfigModel> mConfigData;
    /**
     * Null until init. loadConfig fills in missing entries, and saveCurrentBuildType writes the
     * whole map to disk.
     */
    private Map<String, String> mCurrentBuildTypeMap; //记录当前工程选择的buildType
    /**
     * Templates tried in index order, each formatted with the project ID for both placeholders.
     */
    private static final String[] UPDATE_URL = {
            "http://gitlab.corp.example/fe-conf/%s-config/raw/config/%s?private_token=YOUR_PRIVATE_TOKEN"
    };

    private static final String CURRENT_BUILDTYPE_FILE = "buttonwizard_currentBuildTYpe";

    /**
     * File names are the project ID plus a suffix, so project "demo" uses "demo_buildIn" for the
     * downloaded JSON and "demo_custom" for user build types.
     */
    private static final String BUILD_IN_SUFFIX = "_buildIn";
    private static final String CUSTOM_SUFFIX = "_custom";
    private static final String CONFIG_FOLDER = "debug_button_wizard";
    private File configFolder;


    public static ConfigManager getInstance() {
        return ourInstance;
    }

    /**
     * Read, connect and write each time out after five seconds.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(5, TimeUnit.SECONDS)
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .build();

    private ConfigManager() {
        mConfigData = new HashMap<>();
    }

    public void init(final Application context) {
        // getDir creates the private directory if it does not exist.
        configFolder = context.getDir(CONFIG_FOLDER, Context.MODE_PRIVATE);
        loadCurrentBuildTypes();
    }

    public Map<String, ConfigModel> getConfigData() {
        return mConfigData;
    }

    public Map<String, String> getCurrentBuildTypeMap() {
        return mCurrentBuildTypeMap;
    }

    /**
     * 从远端加载projectID对应的配置，并通过回调通知加载结果
     */
    public void loadConfig(final String projectID, int strategy, final ConfigLoadingListener... configLoadingListeners) {
        // Starts from the first URL template.
        loadConfig(projectID, strategy, 0, configLoadingListeners);
    }

    public void loadConfig(final String projectID, final int strategy, final int urlIndex, final ConfigLoadingListener... configLoadingListeners) {

        //策略为0(LOAD_INSTANTLY)时先加载本地保存的打包配置，之后仍从远端加载最新配置
        boolean success = strategy == DebugButton.LOAD_INSTANTLY ? loadBuildInConfigOffline(projectID) : false;

        //设置当前的BuildType
        String currentBuildType = mCurrentBuildTypeMap.get(projectID);
        // The "dev" selection stays in memory only until saveCurrentBuildType writes it.
        if (currentBuildType == null || currentBuildType.length() == 0) {
            mCurrentBuildTypeMap.put(projectID, "dev");
        }

        // A usable cache notifies listeners at once, and the download below still runs to refresh
        // the data.
        if (success) {
            loadCustomConfig(projectID);
            informListenerSuccess(projectID, configLoadingListeners);
        }

        String url = String.format(UPDATE_URL[urlIndex], projectID, projectID);

        final Request request = new Request.Builder()
                .url(url)
                .build();

        // Captured for the callback, which decides from it whether listeners have already been
        // notified.
        final boolean finalSuccess = success;

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DebugButton", String.format("Download fail:%s, load from local", e.getMessage()));

                // When the cache already succeeded, network errors are only logged.
                if (finalSuccess) {
                    return;
                }

                // With a single template, urlIndex 0 plus 1 is not below 1, so the failure is
                // reported immediately.
                if (urlIndex + 1 >= UPDATE_URL.length) {
                    informListenerFailure(configLoadingListeners, e.getMessage());
                } else {
                    loadConfig(projectID, strategy, urlIndex + 1, configLoadingListeners);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closing the body releases the connection before a retry.
                    response.body().close();
                    Log.e("DebugButton", String.format("Download fail:%s, load from local", response.code()));

                    if (finalSuccess) {
                        return;
                    }

                    if (urlIndex + 1 >= UPDATE_URL.length) {
                        informListenerFailure(configLoadingListeners, String.valueOf(response.code()));
                    } else {
                        loadConfig(projectID, strategy, urlIndex + 1, configLoadingListeners);
                    }
                    return;
                }
                String stringBody = response.body().string();
                try {
                    // Parsing comes first, so a body that fails to parse is never cached. The new
                    // model replaces the old one, and custom build types are merged into it again.
                    ConfigModel configModel = ConfigLoader.parseConfigJson(stringBody);
                    saveBuildInConfig(projectID, stringBody);
                    mConfigData.put(projectID, configModel);
                    loadCustomConfig(projectID);
                    // Listeners already told of a cache hit are not called a second time.
                    if (!finalSuccess) {
                        informListenerSuccess(projectID, configLoadingListeners);
                    }
                } catch (ConfigLoadingException e) {
                    e.printStackTrace();
                    if (!finalSuccess) {
                        informListenerFailure(configLoadingListeners, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 告知各个回调监听器加载配置成功
     *
     * @param projectID              projectID
     * @param configLoadingListeners 要进行回调的监听器。
     */
    private void informListenerSuccess(String projectID, ConfigLoadingListener[] configLoadingListeners) {
        if (configLoadingListeners == null || configLoadingListeners.length == 0) {
            return;
        }
        for (ConfigLoadingListener configLoadingListener : configLoadingListeners) {
            // Null entries in the array are skipped.
            if (configLoadingListener != null) {
                configLoadingListener.onSuccess();
            }
        }
    }

    /**
     * 告知各个回调监听器加载配置失败
     *
     * @param configLoadingListeners 要进行回调的监听器。
     */
    private void informListenerFailure(ConfigLoadingListener[] configLoadingListeners, String failMsg) {
        if (configLoadingListeners == null || configLoadingListeners.length == 0) {
            return;
        }
        for (ConfigLoadingListener configLoadingListener : configLoadingListeners) {
            if (configLoadingListener != null) {
                configLoadingListener.onFailure(failMsg);
            }
        }
    }

    /**
     * 将所加载的打包时的配置存储到本地。
     *
     * @param projectID 用于区分不同项目的ID前缀，加载不同项目的配置数据
     * @param data      要存储的配置数据
     */
    private void saveBuildInConfig(final String projectID, final String data) {
        File projectFile = new File(getFilePath(projectID, true));
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(projectFile);
            fileWriter.write(data);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed so a later offline load does not parse it.
            projectFile.delete();
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载打包后的配置数据。
     *
     * @param projectID 用于区分不同项目的ID前缀，加载不同项目的配置数据
     * @return true加载成功，false加载失败
     */
    private boolean loadBuildInConfigOffline(String projectID) {
        File configModelFile = new File(getFilePath(projectID, true));
        ConfigModel configModel;
        if (configModelFile.exists()) {
            try {
                configModel = ConfigLoader.parseConfigJson(configModelFile);
            } catch (ConfigLoadingException e) {
                e.printStackTrace();
                // A cache that fails to parse is deleted, and the caller then falls back to the
                // download.
                configModelFile.delete();
                return false;
            }
            mConfigData.put(projectID, configModel);
            return true;
        }
        return false;
    }

    /**
     * 将配置model的变更情况存储起来
     */
    public void saveCustomConfig(String projectID, ConfigModel configModel) {
        // Saves only build types that are not in mBuildInType. A model with built-in "release" and
        // "dev" plus a user type "mine" saves only "mine".
        ObjectOutputStream docObjectOutputStream = null;
        File customConfigFile = new File(getFilePath(projectID, false));
        try {
            docObjectOutputStream = new ObjectOutputStream(new FileOutputStream(customConfigFile));
            Map<String, Map<String, String>> originConfigs = configModel.mBuildTypeNameAndValues;
            Map<String, Map<String, String>> customConfigs = new HashMap<>();
            Set<String> buildTypes = originConfigs.keySet();
            for (String buildType : buildTypes) {
                if (configModel.mBuildInType.contains(buildType)) {
                    continue;
                }
                customConfigs.put(buildType, originConfigs.get(buildType));
            }
            docObjectOutputStream.writeObject(customConfigs);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the file is deleted so no truncated stream is left for
            // loadCustomConfig.
            customConfigFile.delete();
        } finally {
            try {
                if (docObjectOutputStream != null) {
                    docObjectOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取自定义的配置信息
     *
     * @param projectID 用于区分不同项目的ID前缀，加载不同项目的配置数据
     */
    private boolean loadCustomConfig(String projectID) {
        // Merges into the model already stored for projectID, so the model must be in mConfigData
        // before this runs. A missing file returns false.
        String customConfigFilePath = getFilePath(projectID, false);
        File customConfigFile = new File(customConfigFilePath);

        if (!customConfigFile.exists()) {
            return false;
        }

        ObjectInputStream docObjectInputStream = null;

        try {
            docObjectInputStream = new ObjectInputStream(new FileInputStream(customConfigFile));
            Map<String, Map<String, String>> customConfigs = (Map<String, Map<String, String>>) docObjectInputStream.readObject();
            ConfigLoader.mergeConfigModel(mConfigData.get(projectID), customConfigs);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file is deleted, while a ClassNotFoundException below keeps it.
            customConfigFile.delete();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (docObjectInputStream != null) {
                    docObjectInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * 存储当前所有工程选择的配置
     */
    public void saveCurrentBuildType() {
        ObjectOutputStream buildTypeOOs = null;
        // Writes the whole selection map for all projects as one serialized object.
        File buildTypeFile = new File(configFolder.getPath() + "/" + CURRENT_BUILDTYPE_FILE);
        try {
            buildTypeOOs = new ObjectOutputStream(new FileOutputStream(buildTypeFile));
            buildTypeOOs.writeObject(mCurrentBuildTypeMap);
        } catch (IOException e) {
            e.printStackTrace();
            buildTypeFile.delete();
        } finally {
            try {
                if (buildTypeOOs != null) {
                    buildTypeOOs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadCurrentBuildTypes() {
        String currentBuildTypePath = configFolder.getPath() + "/" + CURRENT_BUILDTYPE_FILE;
        File currentBuildTypeFile = new File(currentBuildTypePath);

        // Every failure path leaves an empty map, so mCurrentBuildTypeMap is non-null after init.
        if (!currentBuildTypeFile.exists()) {
            mCurrentBuildTypeMap = new HashMap<>();
            return;
        }

        ObjectInputStream currentBuildTypeOIs = null;

        try {
            currentBuildTypeOIs = new ObjectInputStream(new FileInputStream(currentBuildTypeFile));
            mCurrentBuildTypeMap = (Map<String, String>) currentBuildTypeOIs.readObject();
        } catch (IOException e) {
            e.printStackTrace();
            currentBuildTypeFile.delete();
            mCurrentBuildTypeMap = new HashMap<>();
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            mCurrentBuildTypeMap = new HashMap<>();
            return;
        } finally {
            try {
                if (currentBuildTypeOIs != null) {
                    currentBuildTypeOIs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getFilePath(String projectID, boolean isBuildIn) {
        String suffix = isBuildIn ? BUILD_IN_SUFFIX : CUSTOM_SUFFIX;
        // Project "demo" gives the folder path followed by "/demo_buildIn" or "/demo_custom".
        return configFolder.getPath() + "/" + projectID + suffix;
    }
}
