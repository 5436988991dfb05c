// Stand-in for the maker's fork's AsyncActivityOperator: work run with the current activity once there is one.
package com.facebook.react.bridge;

import android.app.Activity;

public interface AsyncActivityOperator {
    void operate(Activity activity);
}
