package jp.welvimex.android.mars.core;

/**
 * How pages are put together on the screen.
 *
 * <p>The engine sends only the ordinal; these constants are a plausible guess at its order.
 */
public enum SynthesisType {
	AUTO,
	SINGLE,
	SPREAD
}
