package jp.welvimex.android.mars.core;

/**
 * Orientation of the screen.
 *
 * <p>The engine sends only the ordinal; these constants are a plausible guess at its order.
 */
public enum ScreenOrientation {
	PORTRAIT,
	LANDSCAPE
}
