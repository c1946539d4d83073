/*
 * Declares an empty class with no fields or methods.
 */
package com.talbeza.android.sh_onepiece.widget.recycelviewcustom;

public class Item {

}
