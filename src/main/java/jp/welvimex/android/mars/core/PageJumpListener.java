package jp.welvimex.android.mars.core;

/**
 * Marks the requester of a page jump. Its end is reported through
 * {@link ViewerFeedbackListener#onPageJumpFinished}.
 */
public interface PageJumpListener {
}
