package com.talbeza.netad;

/**
 * Told when NetAd ran out of memory; registered in Config under "OutOfMemoryErrorListener".
 */
public interface OutOfMemoryErrorListener {
	void onOutOfMemoryError();
}
