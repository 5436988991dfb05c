// Stand-in for the Android support library's Fragment (the support library is not served on Maven
// Central). Glide 3 names it in its with(...) overloads; the app has no support-library screens, so
// nothing is ever of this type.
package android.support.v4.app;

public class Fragment {
}
