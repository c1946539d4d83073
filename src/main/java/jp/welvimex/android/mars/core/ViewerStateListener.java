package jp.welvimex.android.mars.core;

import java.util.List;

/**
 * Receives changes of the viewer state.
 */
public interface ViewerStateListener {
	/**
	 * Called when a book has been opened, after any errors found while opening it.
	 */
	void onLoadBook();

	/**
	 * Called with the reading position identifiers answered for the request id. The list always
	 * has two entries; an absent one is an empty identifier.
	 */
	void onReceiveReadingPositionIds(int requestId, List<ReadingPositionIdentifier> identifiers);
}
