// Stand-in for the Android support library's FragmentActivity (the support library is not served on
// Maven Central). Glide 3 names it in its with(...) overloads and instanceof checks; the app's
// screens are AndroidX or framework activities, so nothing is ever of this type.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
