/*
 * Stand-in for the old support library's FragmentActivity, which Glide 3.8.0 names in its
 * Glide.with(...) overloads. The support library isn't served where the build fetches from;
 * the app's activities are androidx ones, so this class only lets those overloads resolve.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
