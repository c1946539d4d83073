package jp.welvimex.android.mars.core;

/**
 * Graphics context used by the viewer engine to draw.
 */
public interface GraphicsContext {
}
