package jp.welvimex.android.mars.core;

/**
 * Receives the creation and changes of the graphics context.
 */
public interface GraphicsContextListener {
	void onGraphicsContextCreated(GraphicsContext context);

	void onGraphicsContextChanged();
}
