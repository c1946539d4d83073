/*
 * Empty class with no fields or methods, so nothing here runs.
 */
package com.talbeza.android.sh_onepiece.coin;


public class CoinUtils {


}
