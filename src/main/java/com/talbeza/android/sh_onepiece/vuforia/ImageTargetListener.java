/*
 * Callback that receives the name of a recognized image target.
 */
package com.talbeza.android.sh_onepiece.vuforia;

public interface ImageTargetListener {
    public abstract void onTargetFound(String targetName);
}
