package com.garronix.im.btalk.view.facegridview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garronix.im.base.view.faceGridView.EmoticonEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the emoticons of one group. A click hands the emoticon and the group's tag to the
 * listener; when add is enabled, a last "+" cell calls the add listener.
 */
public class FaceGridView extends GridView {
    private final List<EmoticonEntity> emoticons = new ArrayList<>();
    private String groupTag;
    private OnEmoticionsClickListener onEmoticionsClickListener;
    private AddFavoriteEmojiconClickListener addFavoriteEmojiconClickListener;
    private final int cellSize;

    public FaceGridView(Context context, int numColumns) {
        super(context);
        setNumColumns(numColumns);
        setSelector(android.R.color.transparent);
        cellSize = (int) (context.getResources().getDisplayMetrics().density * (numColumns > 5 ? 36 : 64));
        setAdapter(new FaceAdapter());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < emoticons.size()) {
                    if (onEmoticionsClickListener != null) {
                        onEmoticionsClickListener.onEmoticonClick(emoticons.get(position), groupTag);
                    }
                } else if (addFavoriteEmojiconClickListener != null) {
                    addFavoriteEmojiconClickListener.onAddFavoriteEmojiconClick();
                }
            }
        });
    }

    public void setEmoticons(String groupTag, List<EmoticonEntity> list) {
        this.groupTag = groupTag;
        emoticons.clear();
        if (list != null) {
            emoticons.addAll(list);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void setOnEmoticionsClickListener(OnEmoticionsClickListener listener) {
        onEmoticionsClickListener = listener;
    }

    public void setAddFavoriteEmojiconClickListener(AddFavoriteEmojiconClickListener listener) {
        addFavoriteEmojiconClickListener = listener;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * A file path, a content/http address or a "res:///" id of the emoticon's picture.
     */
    static Uri toUri(EmoticonEntity entity) {
        String path = entity.fileFiexd != null ? entity.fileFiexd : entity.fileOrg;
        if (path == null) {
            return null;
        }
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    private class FaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emoticons.size() + (addFavoriteEmojiconClickListener != null ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position < emoticons.size() ? emoticons.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleDraweeView view = convertView instanceof SimpleDraweeView
                    ? (SimpleDraweeView) convertView : new SimpleDraweeView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            if (position < emoticons.size()) {
                EmoticonEntity entity = emoticons.get(position);
                view.setImageURI(toUri(entity));
                view.setContentDescription(entity.tip != null ? entity.tip : entity.shortCut);
            } else {
                view.setImageURI(Uri.parse("res:///" + android.R.drawable.ic_input_add));
                view.setContentDescription("+");
            }
            return view;
        }
    }

    public interface OnEmoticionsClickListener {
        void onEmoticonClick(EmoticonEntity emoticonEntity, String groupTag);
    }

    public interface AddFavoriteEmojiconClickListener {
        void onAddFavoriteEmojiconClick();
    }
}
