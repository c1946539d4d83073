package jp.welvimex.android.mars.core;

/**
 * Holds the types shared with the viewer view.
 */
public class MarsView {

	/**
	 * A CSS selector and the document it applies to.
	 */
	public static class CssSelectorContainer {
		public final int docId;
		public final String cssSelector;

		public CssSelectorContainer(int docId, String cssSelector) {
			this.docId= docId;
			this.cssSelector= cssSelector;
		}
	}
}
