package jp.welvimex.android.mars.core;

/**
 * Identifies a reading position in a book.
 */
public class ReadingPositionIdentifier {
	private final int docId;
	private final int textLength;
	private final String cssSelector;
	private final String range;
	private final String previousText;
	private final MarsView.CssSelectorContainer cssSelectorContainer;

	/**
	 * Empty identifier, used when no position was given: ids are 0 and the rest is null.
	 */
	public ReadingPositionIdentifier() {
		this(0, 0, null, null, null, null);
	}

	public ReadingPositionIdentifier(int docId, int textLength, String cssSelector, String range,
			String previousText, MarsView.CssSelectorContainer cssSelectorContainer) {
		this.docId= docId;
		this.textLength= textLength;
		this.cssSelector= cssSelector;
		this.range= range;
		this.previousText= previousText;
		this.cssSelectorContainer= cssSelectorContainer;
	}
}
