/*
 * Handles moves between works. Each callback first shows the next swipe page and then asks
 * ReaderActivity for the contents.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.viewer.magazine.MGOnListenerControlReadStory;

/** 作品間の移動操作を受け取るリスナークラス。 */
public class ReaderActivity$StoryNavigationListener implements MGOnListenerControlReadStory {

    public ReaderActivity$StoryNavigationListener( ReaderActivity a ) {
        activity = a;
    }


    public final ReaderActivity activity;


    @Override
    public void onNextStory( String contentsId ) {
        activity.showNextSwipePage();
        // 綴じ方向によって取得する作品を切り替える
        if( activity.isRightToLeft() ) {
            ReaderActivity.requestNextContents( activity, contentsId );
        } else {
            ReaderActivity.requestPreviousContents( activity, contentsId );
        }
    }

    @Override
    public void onPreviousStory( String contentsId ) {
        activity.showNextSwipePage();
        // 綴じ方向によって取得する作品を切り替える
        if( activity.isRightToLeft() ) {
            // This mirrors onNextStory. In a left-to-right book, moving to the previous story
            // requests the next contents.
            ReaderActivity.requestPreviousContents( activity, contentsId );
        } else {
            ReaderActivity.requestNextContents( activity, contentsId );
        }
    }

    @Override
    public void onSelectStory( String currentContentId, String selectedContentId ) {
        activity.showNextSwipePage();
        // currentContentId must be non-null, since equals is called on it. Choosing the current
        // work only shows the swipe page.
        if( !currentContentId.equals( selectedContentId ) ) {
            // 現在と異なる作品が選択された場合のみ取得する
            ReaderActivity.requestSelectedContents( activity, currentContentId, selectedContentId );
        }
    }

}
