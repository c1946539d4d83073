package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

import jp.welvimex.android.mars.core.epub.PageProgression;

/**
 * EPUB ファイルオープンの完了を通知
 */
public class ViewerCore$7
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$7(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		// A true byte means left-to-right, and false means right-to-left.
		ViewerCore.setPageProgression(viewerCore, inDataInput.readBoolean() ?
				PageProgression.LEFT_TO_RIGHT :
				PageProgression.RIGHT_TO_LEFT);

		// The error is cleared before the listeners hear of it, so each recorded OPF error is
		// reported once.
		ViewerCore.InternalOpfErrorHandler opfErrorHandler= ViewerCore.getOpfErrorHandler(viewerCore);
		if (opfErrorHandler.hasError) {
			opfErrorHandler.clearError();
			for (ViewerErrorListener viewerErrorListener: ViewerCore.getErrorListeners(opfErrorHandler.viewerCore)) {
				viewerErrorListener.onError(new ViewerError(ViewerError.ErrorCodeType.EPUB_BROKEN_OPF));
			}
		}

		// Nav errors follow the same rule and are always reported after OPF errors.
		ViewerCore.InternalNavErrorHandler navErrorHandler= ViewerCore.getNavErrorHandler(viewerCore);
		if (navErrorHandler.hasError) {
			navErrorHandler.clearError();
			for (ViewerErrorListener viewerErrorListener: ViewerCore.getErrorListeners(navErrorHandler.viewerCore)) {
				viewerErrorListener.onError(new ViewerError(ViewerError.ErrorCodeType.EPUB_BROKEN_NAV));
			}
		}

		// The book is announced as loaded last, after any error reports, even when errors were
		// found.
		for (ViewerStateListener viewerStateListener: ViewerCore.getStateListeners(viewerCore)) {
			viewerStateListener.onLoadBook();
		}
		return true;
	}
}
