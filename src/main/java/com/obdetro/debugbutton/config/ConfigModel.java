package com.obdetro.debugbutton.config;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A project's debug configuration: for each build type (dev, beta, release, ...) its key-value
 * pairs. The build types that came with the online file are the built-in ones; others are the
 * user's own.
 */
public class ConfigModel {
    public final Map<String, Map<String, String>> mBuildTypeNameAndValues = new LinkedHashMap<>();
    public final Set<String> mBuildInType = new HashSet<>();
}
