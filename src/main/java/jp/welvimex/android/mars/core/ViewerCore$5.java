package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

/**
 * グラフィックスコンテキストの生成
 */
public class ViewerCore$5
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$5(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		// The context is stored even when no listener exists. onGraphicsReady runs only after a
		// listener has received the context.
		ViewerCore.setGraphicsContext(
				viewerCore,
				viewerCore.new GraphicsContextImpl());
		if (ViewerCore.getGraphicsContextListener(viewerCore) != null) {
			ViewerCore.getGraphicsContextListener(viewerCore).onGraphicsContextCreated(ViewerCore.getGraphicsContext(viewerCore));
			viewerCore.onGraphicsReady();
		}
		return true;
	}
}
