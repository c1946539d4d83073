package jp.welvimex.android.mars.core.setting;

/**
 * Font family of the body text.
 *
 * <p>The engine sends only the ordinal; these constants are a plausible guess at its order.
 */
public enum FontFamily {
	MINCHO,
	GOTHIC
}
