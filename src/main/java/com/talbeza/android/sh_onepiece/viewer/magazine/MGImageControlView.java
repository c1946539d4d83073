/*
 * Forwards SeekBar drags to the viewer's gesture handler as numbered events carrying progress
 * shifted by progressOffset; viewer must be set before the bar is used.
 */
package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.widget.SeekBar;

public class MGImageControlView implements SeekBar.OnSeekBarChangeListener {
    public MGViewerActivity viewer;
    public int progressOffset;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        viewer.contentView.gestureHandler.postEvent(24, progress + progressOffset);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        viewer.contentView.gestureHandler.postEvent(23, seekBar.getProgress() + progressOffset);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing at progress 0 posts a touch at the screen centre with code 2 instead of the
        // release event.
        if (seekBar.getProgress() == 0) {
            viewer.contentView.gestureHandler.postTouchEvent(viewer.getDisplayWidth() / 2, viewer.getDisplayHeight() / 2, 2);
        } else {
            viewer.contentView.gestureHandler.postEvent(25, seekBar.getProgress() + progressOffset);
        }
    }
}
