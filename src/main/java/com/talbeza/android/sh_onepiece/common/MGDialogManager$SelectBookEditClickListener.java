/*
 * Routes a click on a list dialog to one of five listener callbacks, chosen from the content
 * item's state and the clicked index i. For purchased-and-downloaded items, 0 maps to primary, 1
 * to secondary and any other index to default. For completed or purchasable items, 0 maps to
 * quaternary. For all remaining items, 0 maps to tertiary, and any other index goes to default.
 * Both fields must be set before a click.
 */
package com.talbeza.android.sh_onepiece.common;

import android.content.DialogInterface;

public final class MGDialogManager$SelectBookEditClickListener implements DialogInterface.OnClickListener
{
    public MGOnlineContentsListItem contentsItem;
    public MGDialogManager.SelectBookEditDlgListener listener;

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        if(this.contentsItem.isPurchasedAndDownloadedLocked())
        {
            if(0 == i)
            {
                listener.onPrimaryAction();
            }
            else if(1 == i)
            {
                listener.onSecondaryAction();
            }
            else
            {
                listener.onDefaultAction();
            }
        }
        else
        {
            // This is tested only when the first check fails; for example, i = 0 on a purchasable
            // item that is not downloaded calls onQuaternaryAction.
            if(this.contentsItem.isCompletedLocked() || this.contentsItem.isAvailableForPurchase())
            {
                if(0 == i)
                {
                    listener.onQuaternaryAction();
                }
                else
                {
                    listener.onDefaultAction();
                }
            } else
            if(0 == i)
            {
                listener.onTertiaryAction();
            }
            else
            {
                listener.onDefaultAction();
            }
        }
    }
}
