/*
 * Shows a questionnaire card only when the ext parses as JSON with a usable questionnaireId. In
 * every other case the JSONException is caught and nothing is added to root.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.view.ViewGroup;

import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.RoomExcelCollectCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomExcelCollectCardProcessor extends DefaultMessageProcessor {
    public static final String TAG = RoomExcelCollectCardProcessor.class.getSimpleName();

    @Override
    public void processChatView(ViewGroup root, IMessageItem item) {
        RoomExcelCollectCardView view = ViewPool.getView(RoomExcelCollectCardView.class, item.getContext());
        try {
            String ext = item.getMessage().getExt();
            JSONObject jsonObject = new JSONObject(ext);
            // ext 中缺少 questionnaireId 时抛出异常，不显示卡片
            jsonObject.getLong("questionnaireId");
            view.loadQuestionnaire(item.getMessage());
            // The card fills the row width and wraps its height. The click handler is attached
            // only after the view has been added.
            root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setOnClick();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
