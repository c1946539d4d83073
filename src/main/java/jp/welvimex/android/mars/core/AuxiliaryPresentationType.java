package jp.welvimex.android.mars.core;

/**
 * Extra information shown around the page, such as a page number.
 *
 * <p>The engine sends only the ordinal; these constants are a plausible guess at its order.
 */
public enum AuxiliaryPresentationType {
	NONE,
	HEADER,
	FOOTER,
	HEADER_AND_FOOTER
}
