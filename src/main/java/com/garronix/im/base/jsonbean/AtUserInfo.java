/*
 * Pairs the mentioned user names with the positions of those mentions in the edit text, held as
 * AtLocationInfo entries from NewEmojiAtEditText.
 */
package com.garronix.im.base.jsonbean;

import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;

import java.util.List;

public class AtUserInfo {
    /**
     * Public as well as reachable through the getter and setter, so code may use either way; the
     * setter stores the given list reference.
     */
    public List<String> atUserList;
    private List<NewEmojiAtEditText.AtLocationInfo> atPositionList;

    public List<String> getAtUserList() {
        return atUserList;
    }

    public void setAtUserList(List<String> atUserList) {
        this.atUserList = atUserList;
    }

    public List<NewEmojiAtEditText.AtLocationInfo> getAtPositionList() {
        return atPositionList;
    }

    public void setAtPositionList(List<NewEmojiAtEditText.AtLocationInfo> atPositionList) {
        this.atPositionList = atPositionList;
    }

    @Override
    public String toString() {
        // Prints both lists through their own toString, so a null list shows as null.
        return "AtUserInfo{" +
                "atUserList=" + atUserList +
                ", atPositionList=" + atPositionList +
                '}';
    }
}
