/*
 * Shows several web pages behind a row of segment tabs. In "webview" mode each segment gets its
 * own WebViewFragment in a ViewPager; in "callback" mode one page is shown and tab changes are
 * reported to a script callback. initView reads the mode, segment list and starting index from the
 * intent extras, builds the tabs, commits the fragments and wires the pager. onClick and the page
 * listener keep the checked tab and the webViewContainer used by header actions in line with the
 * visible page. Header buttons carry a WebviewButton tag that picks reload, opening a URL, a menu
 * callback or a popup of sub-buttons.
 */
package com.jallerex.attendance.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.jallerex.attendance.sdk.R;
import com.jallerex.attendance.sdk.adapter.NewWebViewPageAdapter;
import com.jallerex.attendance.sdk.bean.SegmentChangedCallBackInfo;
import com.jallerex.attendance.sdk.bean.WebviewButton;
import com.jallerex.attendance.sdk.fragment.WebViewFragment;
import com.jallerex.attendance.sdk.jsbridge.JsonResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desc 使用ViewPager实现的分段webview
 */
public class WebViewPagerActivity extends BaseWebViewActivity implements PopupMenu.OnMenuItemClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.woqu_activity_web_view_pager;
    }

    protected ViewPager viewPager;
    ViewGroup titleViewGroup;

    /**
     * Selects the mode: "webview" builds one page per segment and "callback" builds one page and
     * reports tab changes; any other value builds no tabs and no pages.
     */
    private String action;
    /**
     * Each map gives a segment's "title" and, in webview mode, its "url"; the same list goes back
     * in every callback payload.
     */
    private List<Map<String, String>> segmentsWebView = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        titleViewGroup = (ViewGroup) findViewById(R.id.title_group);

        leftBtn = findViewById(R.id.left_btn);
        if (leftBtn != null) {
            leftBtn.setOnClickListener(this);
        }

        if (rightOptionIcon != null) {
            rightOptionIcon.setOnClickListener(this);
        }
        if (rightOptionTextView != null) {
            rightOptionTextView.setOnClickListener(this);
        }
        if (rightMenuIcon != null) {
            rightMenuIcon.setOnClickListener(this);
        }
        if (rightMenuTextView != null) {
            rightMenuTextView.setOnClickListener(this);
        }

        final List<WebViewFragment> webViewFragmentList = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing below runs, so no tabs are built and the pager gets no adapter.
        if (bundle == null) {
            return;
        }
        action = bundle.getString("action");
        segmentsWebView = (List<Map<String, String>>) bundle.getSerializable("WebViewPageData");
        // Sets both the initially checked tab and the pager's starting page, defaulting to the
        // first.
        int activeIndex = bundle.getInt("actived", 0);

        int size = 0;
        // 动态添加Tab标题
        if ("webview".equals(action)) {
            // 添加多个独立的webview
            for (Map<String, String> info : segmentsWebView) {
                String title = info.get("title");
                String url = info.get("url");
                titles.add(title);
                WebViewFragment webViewFragment = new WebViewFragment();
                webViewFragment.setUrl(url);
                webViewFragmentList.add(webViewFragment);
            }
            size = segmentsWebView.size();
        } else if ("callback".equals(action)) {
            // 只添加一个webview，通过回调实时更新segments的状态
            for (Map<String, String> info : segmentsWebView) {
                String title = info.get("title");
                titles.add(title);
            }
            String url = bundle.getString("url");
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setUrl(url);
            webViewFragmentList.add(webViewFragment);
            // The tab count comes from the titles, not from the single page, so in this mode there
            // are more tabs than pages.
            size = titles.size();

            if (null == onSegmentChangedCallBackFunction) {
                return;
            }
            // initback asks for the starting index to be reported once at startup, before any
            // click, through the shared callBackInfo field.
            boolean initback = bundle.getBoolean("initback", false);
            if (initback) {
                callBackInfo.setIndex(activeIndex);
                callBackInfo.setSegments(segmentsWebView);
                onSegmentChangedCallBackFunction.onCallBack(JsonResult.success(callBackInfo, false));
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        checkedTextViewList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            boolean isFirst, isLast;
            isFirst = (i == 0);         // 第一条
            isLast = (i == size - 1);   // 最后一条
            CheckedTextView checkedTextView = (CheckedTextView) inflater.inflate(R.layout.woqu_webview_title_time, null);
            checkedTextView.setChecked(i == activeIndex);
            // With 3 tabs, index 0 gets the first background, 1 the middle one and 2 the last; a
            // single tab counts as first, so it gets the first background.
            int bgId = isFirst ? R.drawable.woqu_bg_webview_title_item_first : (isLast ? R.drawable.woqu_bg_webview_title_item_last : R.drawable.woqu_bg_webview_title_item);
            checkedTextView.setBackgroundResource(bgId);
            // 设置tab
            checkedTextView.setText(titles.get(i));
            // The tag carries the segment index that onClick reads back to pick the page or the
            // reported index.
            checkedTextView.setTag(i);
            checkedTextView.setOnClickListener(this);
            checkedTextViewList.add(checkedTextView);
            titleViewGroup.addView(checkedTextView);
            if (!isLast) {
                // Inflating with titleViewGroup as root attaches the divider right after the tab,
                // so 3 tabs get 2 dividers.
                inflater.inflate(R.layout.woqu_webview_title_vertical_divider, titleViewGroup);
            }
        }

        for (WebViewFragment webViewFragment : webViewFragmentList) {
            // commitNow attaches each fragment immediately, so it is in place before the adapter
            // asks it for its view in instantiateItem.
            getSupportFragmentManager().beginTransaction().add(webViewFragment, null).commitNow();
        }
        NewWebViewPageAdapter pagerAdapter = new NewWebViewPageAdapter(webViewFragmentList);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every page stays instantiated and the adapter never
        // removes a WebView's view while switching.
        viewPager.setOffscreenPageLimit(webViewFragmentList.size());
        viewPager.setCurrentItem(activeIndex);

        // 控制标题选中状态，和判断左上角返回按钮的处理
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 控制标题选中状态
                int count = checkedTextViewList.size();
                for (int i = 0; i < count; i++) {
                    checkedTextViewList.get(i).setChecked(i == position);
                }
                // 更换左上角返回按钮的处理
                WebViewFragment webViewFragment = webViewFragmentList.get(position);
                // Points the back-button and refresh handling at the WebView of the page now
                // shown.
                webViewContainer = webViewFragment.getWebViewContainer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Reused for the startup report; each tab click in callback mode replaces it with a new
     * object.
     */
    private SegmentChangedCallBackInfo callBackInfo = new SegmentChangedCallBackInfo();
    /**
     * Index i holds the tab for segment i, matching the tag set on it.
     */
    private List<CheckedTextView> checkedTextViewList;

    /**
     * 处理分段Tab、右侧按钮和左上角返回按钮的点击
     */
    @Override
    public void onClick(View v) {
        // A clicked tab is checked at once; in webview mode the others are unchecked by
        // onPageSelected after setCurrentItem changes the page.
        if (v instanceof CheckedTextView) {// 点击分段Tab按钮

            ((CheckedTextView) v).setChecked(true);

            Object tag = v.getTag();
            if (tag instanceof Integer) {
                Integer position = (Integer) tag;
                if ("webview".equals(action)) {
                    // 切换viewpager
                    viewPager.setCurrentItem(position);
                } else if ("callback".equals(action)) {
                    // 控制标题选中状态
                    int count = checkedTextViewList.size();
                    for (int i = 0; i < count; i++) {
                        checkedTextViewList.get(i).setChecked(i == position);
                    }
                    // 回调
                    callBackInfo = new SegmentChangedCallBackInfo();
                    callBackInfo.setIndex(position);
                    callBackInfo.setSegments(segmentsWebView);
                    // Returning here when no callback is set also skips super.onClick and the
                    // header-button routing below.
                    if (null == onSegmentChangedCallBackFunction) {
                        return;
                    }
                    onSegmentChangedCallBackFunction.onCallBack(JsonResult.success(callBackInfo, false));
                }
            }

        }
        // Runs for every click, tabs included, before the header buttons are matched by view id.
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.right_option_icon
                || viewId == R.id.right_option_text
                || viewId == R.id.right_menu_icon
                || viewId == R.id.right_menu_text) {// 调用menuCallBack

            doClickOptionBtn(v);

        } else if (viewId == R.id.left_btn) {// 点击左上角返回
            onHeaderLeftBtnClick(v);
        }
    }

    private void doClickOptionBtn(View v) {
        Object tag = v.getTag();
        // Only views tagged with a WebviewButton act, and nothing happens until a page has set
        // webViewContainer.
        if (tag != null && tag instanceof WebviewButton) {
            if (webViewContainer == null) {
                return;
            }
            WebviewButton btnInfo = (WebviewButton) tag;
            String actionType = btnInfo.getActionType();
            String url = btnInfo.getUrl();
            // An unknown actionType does nothing; an empty one means the button only opens a menu
            // of its sub-buttons.
            if (!TextUtils.isEmpty(actionType)) {
                switch (actionType) {
                    case "refresh":
                        webViewContainer.reload();
                        break;
                    case "web_view":
                        if (!TextUtils.isEmpty(url)) {
                            toWebView(url);
                        }
                        break;
                    case "callback":
                        if (menuCallbackFunction != null) {
                            menuCallbackFunction.onCallBack(JsonResult.success(btnInfo.getKey(), false));
                        }
                        break;
                }
            } else {
                showPopup(v, btnInfo);
            }
        }
    }

    @Override
    public void showPopup(View v, WebviewButton data) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        List<WebviewButton> menuBtnList = data.getMenus();
        if (menuBtnList != null && menuBtnList.size() > 0) {

            // Each item gets a detached View as its action view, only to carry the sub-button's
            // WebviewButton tag so onMenuItemClick can pass it through doClickOptionBtn.
            for (WebviewButton btn : menuBtnList) {
                popup.getMenu()
                        .add(btn.getName())
                        .setActionView(new View(this))
                        .getActionView()
                        .setTag(btn);
            }
        }
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        doClickOptionBtn(item.getActionView());
        return true;
    }
}
