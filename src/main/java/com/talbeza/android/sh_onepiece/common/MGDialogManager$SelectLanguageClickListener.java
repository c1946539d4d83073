/*
 * Maps a click on the language list to onLanguageSelected, passing the id stored at the same
 * position in languageIds. An index at or beyond contents.languages.size() reports onDismissed
 * instead.
 */
package com.talbeza.android.sh_onepiece.common;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class MGDialogManager$SelectLanguageClickListener implements DialogInterface.OnClickListener
{
    public ContentsInfo contents;
    public ArrayList languageIds;
    public MGDialogManager.SelectLanguageDlgListener listener;

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // languageIds must hold at least as many Integer entries as contents.languages, in the
        // same order.
        if(i < this.contents.languages.size())
        {
            listener.onLanguageSelected(((Integer)this.languageIds.get(i)).intValue());
        }
        else
        {
            listener.onDismissed();
        }
    }
}
