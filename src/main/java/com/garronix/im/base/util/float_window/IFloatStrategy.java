/*
 * Operations a ROM-specific handler provides: check overlay permission, request it, and query an
 * op.
 */
package com.garronix.im.base.util.float_window;

import android.app.Activity;
import android.content.Context;

public interface IFloatStrategy {
    boolean checkFloatWindowPermission(Context context);

    void applyPermission(Activity activity);

    boolean checkOp(Context context, int op);
}
