/*
 * Saved chat draft: the draft text with the at-mention entities placed in it.
 */
package com.garronix.im.base.jsonbean;

import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;

import java.util.List;

public class ChatDraftBean {
    public String draft;
    public List<NewEmojiAtEditText.AtEntity> atList;

    /**
     * Leaves both fields null, so they can be filled in afterwards.
     */
    public ChatDraftBean(){}

    public ChatDraftBean(String draft,List<NewEmojiAtEditText.AtEntity> atList){
        this.draft = draft;
        this.atList = atList;
    }
}
