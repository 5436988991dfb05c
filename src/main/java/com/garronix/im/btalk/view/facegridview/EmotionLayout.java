package com.garronix.im.btalk.view.facegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.im.base.view.faceGridView.EmoticonEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoticon panel of the chat input: one tab per group (default emoji, favourites, then each
 * extension package) above the grid of the selected group, and a delete key.
 * The maps go from an emoticon's short cut (extension packages: from the package id to such a map).
 */
public class EmotionLayout extends LinearLayout {
    public static final String DEFAULT_GROUP = "default";
    public static final String FAVORITE_GROUP = "favorite";

    private final FrameLayout mGridContainer;
    private final LinearLayout mTabLayout;
    private final TextView mDeleteView;
    private final LinkedHashMap<String, FaceGridView> mGrids = new LinkedHashMap<>();
    private final Map<String, TextView> mTabs = new LinkedHashMap<>();
    private boolean initialize;
    private String mCurrentTab;

    private FaceGridView.OnEmoticionsClickListener defaultListener;
    private FaceGridView.OnEmoticionsClickListener othersListener;
    private FaceGridView.OnEmoticionsClickListener favoriteListener;
    private FaceGridView.AddFavoriteEmojiconClickListener addFavoriteListener;

    public EmotionLayout(Context context) {
        this(context, null);
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int tabHeight = (int) (getResources().getDisplayMetrics().density * 40);
        mGridContainer = new FrameLayout(context);
        addView(mGridContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(HORIZONTAL);
        scrollView.addView(mTabLayout);
        bottom.addView(scrollView, new LayoutParams(0, tabHeight, 1f));
        mDeleteView = new TextView(context);
        mDeleteView.setText("⌫");
        mDeleteView.setGravity(Gravity.CENTER);
        bottom.addView(mDeleteView, new LayoutParams(tabHeight * 3 / 2, tabHeight));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight));
    }

    public boolean isInitialize() {
        return initialize;
    }

    public void setDefaultOnEmoticionsClickListener(FaceGridView.OnEmoticionsClickListener listener) {
        defaultListener = listener;
    }

    public void setOthersOnEmoricionsClickListener(FaceGridView.OnEmoticionsClickListener listener) {
        othersListener = listener;
    }

    public void setFavoriteEmojiconOnClickListener(FaceGridView.OnEmoticionsClickListener listener) {
        favoriteListener = listener;
    }

    public void setAddFavoriteEmoticonClickListener(FaceGridView.AddFavoriteEmojiconClickListener listener) {
        addFavoriteListener = listener;
    }

    public void setDeleteImageViewOnClickListener(View.OnClickListener listener) {
        mDeleteView.setOnClickListener(listener);
    }

    /**
     * Builds the tabs and grids once; the panel then counts as initialised.
     */
    public void initFaceGridView(Map<String, Map<String, EmoticonEntity>> extEmotions,
                                 Map<String, EmoticonEntity> defaultEmotions,
                                 Map<String, EmoticonEntity> favoriteEmotions) {
        mGrids.clear();
        mTabs.clear();
        mGridContainer.removeAllViews();
        mTabLayout.removeAllViews();

        addGroup(DEFAULT_GROUP, "☺", 7, defaultEmotions, defaultListener, false);
        addGroup(FAVORITE_GROUP, "♥", 4, favoriteEmotions, favoriteListener, true);
        if (extEmotions != null) {
            for (Map.Entry<String, Map<String, EmoticonEntity>> entry : extEmotions.entrySet()) {
                addGroup(entry.getKey(), entry.getKey(), 4, entry.getValue(), othersListener, false);
            }
        }
        selectTab(DEFAULT_GROUP);
        initialize = true;
    }

    private void addGroup(final String tag, String title, int columns, Map<String, EmoticonEntity> emoticons,
                          FaceGridView.OnEmoticionsClickListener listener, boolean canAdd) {
        FaceGridView gridView = new FaceGridView(getContext(), columns);
        gridView.setEmoticons(tag, toList(emoticons));
        gridView.setOnEmoticionsClickListener(listener);
        if (canAdd) {
            gridView.setAddFavoriteEmojiconClickListener(addFavoriteListener);
        }
        gridView.setVisibility(GONE);
        mGridContainer.addView(gridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mGrids.put(tag, gridView);

        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (getResources().getDisplayMetrics().density * 12);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tag);
            }
        });
        mTabLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTabs.put(tag, tab);
    }

    private static List<EmoticonEntity> toList(Map<String, EmoticonEntity> map) {
        return map == null ? new ArrayList<EmoticonEntity>() : new ArrayList<>(map.values());
    }

    private void selectTab(String tag) {
        mCurrentTab = tag;
        for (Map.Entry<String, FaceGridView> entry : mGrids.entrySet()) {
            boolean selected = entry.getKey().equals(tag);
            entry.getValue().setVisibility(selected ? VISIBLE : GONE);
            TextView tab = mTabs.get(entry.getKey());
            if (tab != null) {
                tab.setSelected(selected);
                tab.setAlpha(selected ? 1f : 0.5f);
            }
        }
        // The delete key only edits typed text, so it shows only with the default emoji.
        mDeleteView.setVisibility(DEFAULT_GROUP.equals(tag) ? VISIBLE : INVISIBLE);
    }

    /**
     * Replaces the favourites after they changed, e.g. one was added from a message.
     */
    public void resetFavoriteEmotion(Map<String, EmoticonEntity> favoriteEmotions) {
        FaceGridView gridView = mGrids.get(FAVORITE_GROUP);
        if (gridView != null) {
            gridView.setEmoticons(FAVORITE_GROUP, toList(favoriteEmotions));
        }
    }

    /**
     * Shows the favourites tab.
     */
    public void resetFavoriteTab() {
        if (mGrids.containsKey(FAVORITE_GROUP)) {
            selectTab(FAVORITE_GROUP);
        }
    }

    /**
     * Back to the first tab, the default emoji.
     */
    public void resetTabLayout() {
        if (!mGrids.isEmpty()) {
            selectTab(mGrids.keySet().iterator().next());
        }
    }
}
