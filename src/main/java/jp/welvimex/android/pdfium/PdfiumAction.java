package jp.welvimex.android.pdfium;

/**
 * A link action: its type plus a page index, file path or URI as text.
 */
public class PdfiumAction {
	public enum ActionType {
		UNSUPPORTED_ACTION,
		CURRENT_DOCUMENT_PAGE,
		ANOTHER_DOCUMENT_PAGE,
		URI_WEB_PAGE,
		LAUNCH_APP_OR_OPEN_FILE
	}
	
	public final ActionType type;
	
	public final String content;
	
	public PdfiumAction(ActionType type, String content) {
		this.type = type;
		this.content = content;
	}
}
