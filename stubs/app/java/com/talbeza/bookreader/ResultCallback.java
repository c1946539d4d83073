// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader;

/**
 * Receives the result of an asynchronous request on the main thread.
 */
public interface ResultCallback<T> {
    void accept(T value);
}
