package jp.welvimex.android.mars.core;

/**
 * Receives feedback messages sent by the viewer engine.
 */
public interface ViewerFeedbackListener {
	void onStateReceived(int pagination, boolean pagenationE);

	void onTextReceived(String result);

	void onJsonReceived(String jsonStr);

	void onJsonResultReceived(String jsonStr);

	void onEventReceived(int requestId, boolean enabled);

	void onResultReceived(String result);

	void onDataReceived(int requestId, String data);

	/**
	 * Called when the page jump requested by the listener has finished.
	 */
	void onPageJumpFinished(PageJumpListener requester, boolean result);
}
