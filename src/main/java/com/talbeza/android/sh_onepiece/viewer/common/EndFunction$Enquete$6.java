/*
 * Click handler that routes a dialog click to the enquete dialog items. Each item is asked in list
 * order to handle the clicked index, and the first one that accepts it ends the search, so later
 * items never see that click.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * アンケートのタッチイベントを処理する
 */
public class EndFunction$Enquete$6 implements DialogInterface.OnClickListener
{

    public final ArrayList items;

    public EndFunction$Enquete$6(EndFunction.Enquete enquete, ArrayList arraylist)
    {
        super();

        items = arraylist;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        ArrayList arraylist = items;
        Iterator iterator = arraylist.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            if(((EndFunction.Enquete.EnquateDlgItem)iterator.next()).dispatchIfMatch(i))
            {
                return;
            }
        } while(true);
    }

}
