package com.obdetro.tool;

/**
 * A screen that belongs to one React project.
 */
public interface ProjectIdHolder {
    String getProjectId();
}
