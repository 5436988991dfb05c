/*
 * Renders a custom card message by parsing the ext JSON into a CommonMessageExtend that wraps a
 * CustomMessageBean. It fills a pooled CustomMsgView with a header, detail and content blocks,
 * then adds the view to the group. If the bean asks to hide the head icon, the code reaches two
 * levels up to the message row. There it makes the sender-side avatar transparent and gives that
 * side's bubble container a selectable background.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garronix.im.base.jsonbean.bean.CommonMessageExtend;
import com.garronix.im.base.jsonbean.bean.CustomMessageBean;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.UelogUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.activity.ChatDetailActivity;
import com.garronix.im.btalk.activity.IMBaseActivity;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.CustomMsgView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.evsafen.standardwormpex.toast.ShadowToast;

import org.json.JSONObject;

public class CustomMessageProcessor extends DefaultMessageProcessor {
    public CustomMessageProcessor() {
    }

    public void processChatView(ViewGroup group, final IMessageItem item) {
        CustomMsgView customMsgView = ViewPool.getView(CustomMsgView.class, item.getContext());
        final IMMessage message = item.getMessage();
        // The TypeToken keeps the generic parameter, so getNewInfo yields a CustomMessageBean. A
        // null parse result, or a missing bean, returns without adding any view.
        final CommonMessageExtend commonMessageExtend = JsonUtils.getGson().fromJson(message.getExt(), (new TypeToken<CommonMessageExtend<CustomMessageBean>>() {
        }).getType());
        if(commonMessageExtend == null) {
            return;
        }

        final CustomMessageBean customMessageBean = (CustomMessageBean)commonMessageExtend.getNewInfo();
        if(customMessageBean == null) {
            return;
        }

        // defaultViewData runs before the head, detail and content are set, so the bean's values
        // are applied after it.
        customMsgView.defaultViewData();
        customMsgView.setHeadAndDetail(customMessageBean, new View.OnClickListener() {
            public void onClick(View view) {
                // This only acts when the context is an IMBaseActivity. It logs the card click,
                // flagging whether the context is a ChatDetailActivity, then dispatches the bean's
                // scheme. The scheme result callback ignores the outcome.
                if(item.getContext() instanceof IMBaseActivity) {
                    UelogUtil.saveCardMsgLog(message, item.getContext() instanceof ChatDetailActivity);
                    IMBaseActivity baseActivity = (IMBaseActivity)item.getContext();
                    SchemeManager.inst().sendScheme(customMessageBean.getScheme(), new SchemeManager.Callback() {

                        @Override
                        public void onSchemeResult(int extra, JSONObject data) {

                        }

                    });
                }

            }
        }, new View.OnClickListener() {
            // The second listener only shows a short toast.
            public void onClick(View view) {
                ShadowToast.show(Toast.makeText(item.getContext(), "更多", Toast.LENGTH_SHORT));
            }
        });
        customMsgView.setContent(customMessageBean.getContentBlocks());
        group.addView(customMsgView);

        // This assumes the group sits exactly two levels below the row view that holds both
        // avatars. It runs after addView, so the card is already attached.
        ViewGroup parent = (ViewGroup) group.getParent().getParent();
        SimpleDraweeView ivLeft = (SimpleDraweeView) parent.findViewById(R.id.imageview_left);
        SimpleDraweeView ivRight = (SimpleDraweeView) parent.findViewById(R.id.imageview_right);
        // Nothing changes unless both avatars are found. Alpha 0 hides an avatar but keeps its
        // space, and only the side matching the message direction is changed.
        if(!customMessageBean.isShowHeadIcon() && ivLeft != null && ivRight != null){
            switch(message.getDirection()) {
                case IMMessage.DIRECTION_SEND:
                    ivRight.setAlpha(0);
                    LinearLayout linearLayout = (LinearLayout) parent.findViewById(R.id.chatview_right);
                    linearLayout.setBackground(item.getContext().getResources().getDrawable(R.drawable.atom_ui_backgroud_select));
                    break;
                case IMMessage.DIRECTION_RECV:

                    ivLeft.setAlpha(0);
                    linearLayout = (LinearLayout) parent.findViewById(R.id.chatview_left);
                    linearLayout.setBackground(item.getContext().getResources().getDrawable(R.drawable.atom_ui_backgroud_select));
                    break;
            }
        }
    }
}
