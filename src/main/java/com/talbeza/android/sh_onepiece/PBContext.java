package com.talbeza.android.sh_onepiece;

/**
 * Base of the application interface (IPBApplication). Nothing in the app asks more of it than
 * IPBApplication itself declares.
 */
public interface PBContext {
}
