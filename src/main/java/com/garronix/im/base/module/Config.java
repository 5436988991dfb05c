package com.garronix.im.base.module;

/**
 * The current user's id as CurrentPreference keeps it.
 */
public class Config {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
