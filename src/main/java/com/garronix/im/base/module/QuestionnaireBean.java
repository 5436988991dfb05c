package com.garronix.im.base.module;

import java.util.List;
import java.util.Map;

/**
 * A group form-collection card (parsed by Gson): its title, the users asked and the users who answered.
 */
public class QuestionnaireBean {
    private String title;
    private List<String> allUsers;
    private Map<String, Members> userInfoMap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getAllUsers() {
        return allUsers;
    }

    public void setAllUsers(List<String> allUsers) {
        this.allUsers = allUsers;
    }

    public Map<String, Members> getUserInfoMap() {
        return userInfoMap;
    }

    public void setUserInfoMap(Map<String, Members> userInfoMap) {
        this.userInfoMap = userInfoMap;
    }

public static class Members {
    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

}
