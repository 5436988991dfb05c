// Stand-in for ui.photoeditor.RNPhotoEditorModule (react-native-photo-editor): the RNPhotoEditor
// module. The editing screen is not here, so an edit ends as one in which nothing was changed:
// the picture at options.path is saved as it is to options.newEditFilePath (or left in place when
// none is given) and callback gets the saved path; errorCallback gets ERROR_NO_IMAGE when there is
// no picture at path, ERROR_SAVE when it cannot be saved.
package ui.photoeditor;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RNPhotoEditorModule extends ReactContextBaseJavaModule {

    public static final int ERROR_NO_IMAGE = 1;
    public static final int ERROR_SAVE = 2;

    public RNPhotoEditorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNPhotoEditor";
    }

    @ReactMethod
    public void Edit(ReadableMap options, Callback callback, Callback errorCallback) {
        saveUnedited(options, callback, errorCallback);
    }

    @ReactMethod
    public void EditV2(ReadableMap options, Callback callback, Callback errorCallback) {
        saveUnedited(options, callback, errorCallback);
    }

    private static void saveUnedited(ReadableMap options, Callback callback, Callback errorCallback) {
        String path = string(options, "path");
        if (path == null || !new File(path).isFile()) {
            errorCallback.invoke(ERROR_NO_IMAGE);
            return;
        }
        String target = string(options, "newEditFilePath");
        if (target == null || new File(target).getAbsolutePath().equals(new File(path).getAbsolutePath())) {
            callback.invoke(path);
            return;
        }
        try {
            File parent = new File(target).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            errorCallback.invoke(ERROR_SAVE);
            return;
        }
        callback.invoke(target);
    }

    private static String string(ReadableMap options, String key) {
        if (options == null || !options.hasKey(key) || options.isNull(key)) {
            return null;
        }
        String value = options.getString(key);
        return value == null || value.isEmpty() ? null : value;
    }
}
