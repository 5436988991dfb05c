package com.obdetro.react.init;

import com.obdetro.reswizard.core.ResWizard;
import com.obdetro.reswizard.core.model.Package;
import com.obdetro.tool.RNVersion;

/**
 * Finds the React Native runtime a project's bundle needs, from its loaded offline package.
 */
public class RNXVersionHelper {

    /**
     * A package marked with rnVersion "0.30" (or "30") runs on RN30; any other package, or a project
     * without one, on the current runtime.
     */
    public RNVersion.Version getRNVersionByProjectId(String projectId) {
        if (projectId == null) {
            throw new IllegalArgumentException("projectId is null");
        }
        Package pack = ResWizard.getInstance().getLoadedPackage(projectId + "_android");
        if (pack != null && pack.rnVersion != null) {
            String v = pack.rnVersion.trim();
            if ("0.30".equals(v) || "30".equals(v) || v.startsWith("0.30.")) {
                return RNVersion.Version.RN30;
            }
        }
        return RNVersion.Version.RN63;
    }
}
