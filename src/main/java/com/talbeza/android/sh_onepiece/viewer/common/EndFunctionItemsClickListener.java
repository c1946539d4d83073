/*
 * Dispatches a dialog list click to EndFunction items in list order.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class EndFunctionItemsClickListener implements DialogInterface.OnClickListener {
    public final ArrayList items;

    /**
     * The EndFunction argument is not kept. The list reference is stored as given, so later
     * changes to that list affect dispatch.
     */
    public EndFunctionItemsClickListener(EndFunction endFunction, ArrayList arrayList) {
        this.items = arrayList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Stops at the first item that handles the click
        Iterator it = this.items.iterator();
        // Each element is cast to EndFunctionItem, so an element of any other type throws. An
        // empty list ignores the click.
        while (it.hasNext() && !((EndFunction.EndFunctionItem) it.next()).handleClick(i)) {
        }
    }
}
