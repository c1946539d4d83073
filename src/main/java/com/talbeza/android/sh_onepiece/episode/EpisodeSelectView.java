/*
 * Adds no behavior to EpisodeListView; its three constructors only forward, so layouts can inflate
 * this list type.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.content.Context;
import android.util.AttributeSet;

public class EpisodeSelectView extends EpisodeListView{
	public EpisodeSelectView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public EpisodeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EpisodeSelectView(Context context) {
		super(context);
	}

}
