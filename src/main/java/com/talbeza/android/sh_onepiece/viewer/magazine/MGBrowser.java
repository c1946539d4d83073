package com.talbeza.android.sh_onepiece.viewer.magazine;

import com.talbeza.android.sh_onepiece.common.ContentsInfo;

/**
 * A web screen opened from the magazine viewer. {@link com.talbeza.android.sh_onepiece.DefaultWebActivity}
 * already has this method, so a subclass of it takes the type as it is.
 */
public interface MGBrowser {
    /**
     * Hands over the contents info of the content the viewer shows.
     */
    void setContentsInfo(ContentsInfo info);
}
