package jp.welvimex.android.mars.core.epub;

/**
 * Direction in which the pages of a book advance.
 */
public enum PageProgression {
	LEFT_TO_RIGHT,
	RIGHT_TO_LEFT
}
