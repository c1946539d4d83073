package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$6
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$6(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		// The change is reported only when both a listener and a context exist. Otherwise the
		// message is consumed without effect.
		if (ViewerCore.getGraphicsContextListener(viewerCore) == null) {
			return true;
		}
		if (ViewerCore.getGraphicsContext(viewerCore) == null) {
			return true;
		}
		ViewerCore.getGraphicsContextListener(viewerCore).onGraphicsContextChanged();
		return true;
	}
}
