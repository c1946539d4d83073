package com.talbeza.android.sh_onepiece.viewer.magazine;

/**
 * One sound played by {@link MGSoundManager}: its file, how often it plays and the page range it
 * belongs to.
 */
public class MGSoundItem {
    /** URI of the sound file. */
    public String filePath;
    /** Plays left; counted down when a play ends. */
    public int playCount;
    /** True when the file repeats without end. */
    public boolean looping;
    /** First page position of the range the sound plays in. */
    public int startPosition;
    /** Last page position of that range; before startPosition when the range wraps. */
    public int endPosition;
}
