/*
 * Manages favourite messages and the tags on them, storing each message's tags as a JSON array
 * string in its tag field. Adding, deleting and tagging all act on the messages selected in the
 * favourites view and write them back through the data model. The tag methods need both
 * setFavourity and setTagView to have been called, and they do nothing otherwise. The other
 * methods use the favourites view without checking it.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.module.FavouriteMessage;
import com.garronix.im.base.presenter.IFavourityMessagePresenter;
import com.garronix.im.base.presenter.ITagPresenter;
import com.garronix.im.base.presenter.model.impl.FavouriteDataModel;
import com.garronix.im.base.presenter.views.IFavourityMsgView;
import com.garronix.im.base.presenter.views.ITagView;
import com.garronix.im.base.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FavourityMessagePresenter implements IFavourityMessagePresenter, ITagPresenter {
    /**
     * Every add, tag and untag ends by writing the selected messages through this model.
     */
    final FavouriteDataModel dataModel = new FavouriteDataModel();
    IFavourityMsgView view;
    ITagView tagView;

    // IFavourityMessagePresenter
    @Override
    public void setFavourity(IFavourityMsgView view) {
        this.view = view;
    }

    @Override
    public void deleteFavourity() {
        // Deletes one message at a time; a null or empty selection does nothing.
        List<FavouriteMessage> needDeleteMsgs = view.getSelectedMsgs();
        if (needDeleteMsgs != null && needDeleteMsgs.size() > 0) {
            for (FavouriteMessage msg : needDeleteMsgs) {
                dataModel.deleteFavouriteMsg(msg);
            }
        }
    }

    @Override
    public void addFavourity() {
        if (view.getSelectedMsgs() != null && view.getSelectedMsgs().size() > 0) {
            dataModel.insertOrReplaceFavouriteMsgs(view.getSelectedMsgs());
        }
    }

    @Override
    public void getAllFavourity() {
        List<FavouriteMessage> favourityMsgs = dataModel.getAllFavouriteMsg();
        view.setFavourityMessages(favourityMsgs);
    }

    @Override
    public void setTagView(ITagView tagView) {
        this.tagView = tagView;
    }

    @Override
    public void addTag() {
        // The method does nothing unless both views are set and at least one message is selected.
        if (view != null && tagView != null) {
            List<FavouriteMessage> selectedMessages = view.getSelectedMsgs();
            if (selectedMessages == null || selectedMessages.size() == 0) {
                return;
            }
            for (FavouriteMessage message : selectedMessages) {
                String tag = message.getTag();
                String seleteTag = tagView.getSeleteTag();
                // An empty chosen tag skips this message's tags, but the message is still saved
                // below.
                if (TextUtils.isEmpty(seleteTag)) {
                    continue;
                }
                List<String> tagList;
                if (TextUtils.isEmpty(tag)) {
                    tagList = new ArrayList<>();
                } else {
                    tagList = JsonUtils.getGson().fromJson(tag, new TypeToken<ArrayList<String>>() {
                    }.getType());
                }
                // With stored ["work"] and chosen "home" the list becomes ["work","home"];
                // choosing "work" again leaves it unchanged, so tags stay unique.
                int index = tagList.indexOf(seleteTag);
                if (index == -1) {
                    tagList.add(seleteTag);
                }
                message.setTag(JsonUtils.getGson().toJson(tagList));
                // This runs once per message, so the tag view ends up showing the last selected
                // message's list.
                tagView.setTags(tagList);
            }
            dataModel.insertOrReplaceFavouriteMsgs(selectedMessages);
        }
    }

    @Override
    public void deleteTag() {
        if (view != null && tagView != null) {
            List<FavouriteMessage> selectedMessages = view.getSelectedMsgs();
            if (selectedMessages == null || selectedMessages.size() == 0) {
                return;
            }
            for (FavouriteMessage message : selectedMessages) {
                String tag = message.getTag();
                String seleteTag = tagView.getSeleteTag();
                // Messages with no stored tags are left as they are, since there is nothing to
                // remove.
                if (!TextUtils.isEmpty(seleteTag) && !TextUtils.isEmpty(tag)) {
                    List<String> tagList = JsonUtils.getGson().fromJson(tag, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    tagList.remove(seleteTag);
                    // An emptied list is stored as an empty string rather than [], which is the
                    // branch addTag and showTag read as no tags.
                    if (tagList.size() == 0) {
                        message.setTag("");
                    } else {
                        message.setTag(JsonUtils.getGson().toJson(tagList));
                    }
                    tagView.setTags(tagList);
                }
            }
            dataModel.insertOrReplaceFavouriteMsgs(selectedMessages);
        }
    }

    @Override
    public void showTag() {
        if (view != null && tagView != null) {
            List<FavouriteMessage> selectedMessages = view.getSelectedMsgs();
            if (selectedMessages == null || selectedMessages.size() == 0) {
                return;
            }
            // Only the first selected message's tags are shown.
            String tagGson = selectedMessages.get(0).getTag();
            List<String> tagList;
            if (TextUtils.isEmpty(tagGson)) {
                tagList = new ArrayList<>();
            } else {
                tagList = JsonUtils.getGson().fromJson(tagGson, new TypeToken<ArrayList<String>>() {
                }.getType());
            }
            // Turns that message's tag into JSON in memory, so an empty string becomes [], without
            // saving it.
            selectedMessages.get(0).setTag(JsonUtils.getGson().toJson(tagList));
            tagView.setTags(tagList);
        }
    }
}
