/*
 * Sets up a native offline search engine whose files are copied from the searchEngine asset folder
 * into a search_engine directory under the app's files directory. init copies the files first and
 * then passes the data file and that directory to the native init. After a copy finishes without
 * error, a preference flag is set to 1, so later runs skip copying while the directory's entry
 * count matches the assets. An IOException is logged and skips the native init.
 */
package com.garronix.im.btalk.util;

import android.content.Context;

import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.util.FileUtils;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.SharedPreferenceUtil;

import java.io.File;
import java.io.IOException;

public class SearchEngine {
    public static final String ASSERT_SEARCH_ENGINE = "searchEngine";
    private static final SearchEngine ourInstance = new SearchEngine();

    public static SearchEngine getInstance() {
        return ourInstance;
    }

    private SearchEngine() {
    }

    public void init(String DataFile,Context context){

        String mAppSdcardPath =context.getFilesDir().getAbsoluteFile()+ File.separator+"search_engine"+File.separator;

        try {
            copySearchEngineFile(mAppSdcardPath, context);
            BJniUtil.offlineSearchEngineInit(DataFile,mAppSdcardPath,""); // 初始化离线搜索引擎
        } catch (IOException e) {
            Log.u("com.search.engine", ErrorStackUtil.getCrashStack(e));
        }
    }

    private void copySearchEngineFile(final String engineDir,Context context) throws IOException {
        if(checkCopy(engineDir, context)) return;
        Log.u("com.search.engine", "start copy file");
        CopyEngineFile(engineDir,context);
        // The flag is written only after every asset copies without an exception, so an
        // interrupted copy is repeated on the next init.
        SharedPreferenceUtil.putPreferences( ASSERT_SEARCH_ENGINE , 1);
        Log.u("com.search.engine", "end copy file");
    }

    /**
     * Returns true only when the flag is 1 and the directory holds exactly as many entries as the
     * asset folder, for example 5 and 5.
     */
    private boolean checkCopy(String engineDir, Context context) throws IOException {
        boolean isCopyed = false;
        if (SharedPreferenceUtil.getPreferences(ASSERT_SEARCH_ENGINE , 0) != 1) {
            return isCopyed;
        }

        File file = new File(engineDir);
        if (file.isDirectory()){
            String[] f=file.list();
            String[]  assets= context.getAssets().list(ASSERT_SEARCH_ENGINE);
            if (f!=null && assets!=null && f.length == assets.length) {
                isCopyed = true;
            }
        }
        return isCopyed;
    }

    private void CopyEngineFile(final String engineDir,Context context) throws IOException {
        String[] assets= context.getAssets().list(ASSERT_SEARCH_ENGINE);
        if (assets == null) {
            // This exception reaches init's catch, so the native engine is not initialised.
            throw new IOException("assets is empty");
        }
        for (String file : assets) {
            Log.u("com.search.engine", "copy File:"+file);
            FileUtils.copyAssertFile(ApplicationUtil.getContext(), ASSERT_SEARCH_ENGINE, file,engineDir);

        }

    }
}
