package com.obdetro.react.utils.screencapture;

/**
 * Where a screenshot is kept, from the save mode JavaScript passes.
 */
public class ScreenCaptureUtils {
    /** Kept in the app's cache only. */
    public static final int SAVE_POSITION_CACHE = 0;
    /** Also put in the photo album. */
    public static final int SAVE_POSITION_ALBUM = 1;

    /** saveMode 1 saves to the album; any other mode keeps the picture in the cache. */
    public static int castSaveModeToSavePosition(int saveMode) {
        return saveMode == 1 ? SAVE_POSITION_ALBUM : SAVE_POSITION_CACHE;
    }
}
