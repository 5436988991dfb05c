package com.obdetro.tool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The React Native runtime each project's bundle was built for, as looked up when its host is
 * created.
 */
public class RNVersion {

    public enum Version {
        RN30,
        RN63
    }

    /** Runtime of a project that has not been looked up. */
    public static final Version DEFAULT = Version.RN63;

    private static final RNVersionHolder sHolder = new RNVersionHolder();

    public static RNVersionHolder getRNVersionHolder() {
        return sHolder;
    }

    /**
     * The version recorded for the project. A failed look-up is thrown again here, wrapped, so a
     * host is never built for a runtime that was not found.
     */
    public static Version get(String projectId) {
        return sHolder.get(projectId);
    }

    public static class RNVersionHolder {
        private final Map<String, Object> mVersions = new ConcurrentHashMap<>();

        public void set(String projectId, Version version) {
            mVersions.put(projectId, version);
        }

        public void set(String projectId, Exception error) {
            mVersions.put(projectId, error);
        }

        public Version get(String projectId) {
            Object value = projectId == null ? null : mVersions.get(projectId);
            if (value instanceof Exception) {
                throw new IllegalStateException("RN version of " + projectId + " not known", (Exception) value);
            }
            return value == null ? DEFAULT : (Version) value;
        }
    }
}
