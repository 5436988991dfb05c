// Stand-in for razerdp.basepopup.QuickPopupBuilder (BasePopup library): builds a popup from a
// layout and a QuickPopupConfig.
package razerdp.basepopup;

import android.content.Context;

public class QuickPopupBuilder {

    private final Context mContext;
    private int mContentLayoutId;
    private QuickPopupConfig mConfig = new QuickPopupConfig();

    private QuickPopupBuilder(Context context) {
        this.mContext = context;
    }

    public static QuickPopupBuilder with(Context context) {
        return new QuickPopupBuilder(context);
    }

    public QuickPopupBuilder contentView(int layoutId) {
        this.mContentLayoutId = layoutId;
        return this;
    }

    public QuickPopupBuilder config(QuickPopupConfig config) {
        if (config != null) {
            this.mConfig = config;
        }
        return this;
    }

    public BasePopupWindow build() {
        return new BasePopupWindow(mContext, mContentLayoutId, mConfig);
    }
}
