package com.obdetro.react.activityfork;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which project the React screens of each activity class show.
 */
public class ActivityHolder {
    private static final ActivityHolder INSTANCE = new ActivityHolder();

    private final Map<Class, String> mProjects = new ConcurrentHashMap<>();

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    public void bindProjectId(Class activityClass, String projectId) {
        if (activityClass != null && projectId != null) {
            mProjects.put(activityClass, projectId);
        }
    }

    /** The project last opened in an activity of this class; null when none. */
    public String getProjectIdFromActivityClass(Class activityClass) {
        return activityClass == null ? null : mProjects.get(activityClass);
    }
}
