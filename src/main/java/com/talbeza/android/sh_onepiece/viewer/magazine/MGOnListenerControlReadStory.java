package com.talbeza.android.sh_onepiece.viewer.magazine;

/**
 * Receives the story (episode) moves asked for in the viewer's chapter menu.
 */
public interface MGOnListenerControlReadStory {
    /**
     * A chapter row was tapped.
     *
     * @param currentContentId  the content open in the viewer
     * @param selectedContentId the content of the tapped row
     */
    void onSelectStory(String currentContentId, String selectedContentId);

    /**
     * The previous story button was tapped.
     *
     * @param currentContentId the content open in the viewer
     */
    void onPreviousStory(String currentContentId);

    /**
     * The next story button was tapped.
     *
     * @param currentContentId the content open in the viewer
     */
    void onNextStory(String currentContentId);
}
