package jp.welvimex.android.mars.core;

/**
 * Receives errors reported by the viewer.
 */
public interface ViewerErrorListener {
	void onError(ViewerError error);
}
