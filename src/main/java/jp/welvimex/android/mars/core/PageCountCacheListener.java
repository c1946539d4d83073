package jp.welvimex.android.mars.core;

/**
 * Receives the page count caches sent by the engine.
 */
public interface PageCountCacheListener {
	void onCacheChanged(PageCountCache[] caches);
}
