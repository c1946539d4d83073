package jp.welvimex.android.mars.core;

/**
 * Receives the text answered for one request.
 */
public interface TextReceiver {
	void onGotText(String text);

	void onFailGettingText();
}
