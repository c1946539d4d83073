/*
 * Stand-in for the old support library's Fragment, which Glide 3.8.0 names in its
 * Glide.with(...) overloads. The support library isn't served where the build fetches from;
 * the app itself uses androidx fragments, so this class only lets those overloads resolve.
 */
package android.support.v4.app;

public class Fragment {
}
