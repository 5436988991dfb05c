package com.garronix.im.btalk.view.baseView.processor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.activity.ChatDetailActivity;
import com.garronix.im.btalk.model.share.bean.LinkBean;
import com.garronix.im.btalk.util.SchemeUtil;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.LinkView;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

public class LinkMessageProcessor extends DefaultMessageProcessor {

    private static final String MATCH = "(^https://.*)|(^http://.*)|(^www..*)";
    public static final String TAG = "LinkMessageProcessor";

    @Override
    public void processChatView(ViewGroup contentLayout,
                                IMessageItem iMessageItem) {
        LinkView linkView = ViewPool.getView(LinkView.class,
                iMessageItem.getContext());
        IMMessage msg = iMessageItem.getMessage();
        final LinkBean linkBean = JsonUtils.getGson().fromJson(msg.getExt(),
                LinkBean.class);
        // With a null bean the view is still added, but no content or click listener is set on it.
        if (linkBean != null) {
            linkView.setContent(linkBean.getTitle(), linkBean.getImage(),
                    linkBean.getDescription());
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = linkBean.getLink();
                    Log.u(TAG, String.format("url:%s", url));
                    // Null links take the error path, so the toast shows "null".
                    if (url != null && url.matches(MATCH)) {
                        SchemeUtil.openWebView(url, true);
                    } else {
                        String text = String.format("链接异常:%s", url);
                        ShadowToast.show(Toast.makeText(v.getContext(), text,
                                Toast.LENGTH_LONG));
                    }

                }
            });
        }
        // Inside ChatDetailActivity the LinkView sets its own background; elsewhere the
        // surrounding layout gets the default message drawable.
        if (iMessageItem.getContext() instanceof ChatDetailActivity) {
            linkView.setBackground();
        } else {
            contentLayout.setBackground(iMessageItem.getContext()
                    .getResources()
                    .getDrawable(R.drawable.atom_ui_background_default_msg));
        }
        contentLayout.addView(linkView);
    }
}
