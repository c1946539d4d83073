package jp.welvimex.android.mars.core;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.welvimex.android.mars.core.epub.PageProgression;

/**
 * Message pump of the viewer. Each message is an id and a payload; the id picks a
 * {@link MessageHandler}, which reads the payload and notifies the registered listeners.
 *
 * <p>Message ids (chosen here; each id equals the number of its handler class):
 * <pre>
 *  3  MSG_ERROR                      ViewerCore$3   int error code
 *  5  MSG_GRAPHICS_CONTEXT_CREATED   ViewerCore$5   (empty)
 *  6  MSG_GRAPHICS_CONTEXT_CHANGED   ViewerCore$6   (empty)
 *  7  MSG_BOOK_OPENED                ViewerCore$7   boolean left-to-right
 *  8  MSG_READING_POSITION_IDS       ViewerCore$8   int request id, two identifier slots
 *  9  MSG_EVENT                      ViewerCore$9   int request id, boolean enabled
 * 10  MSG_STATE                      ViewerCore$10  int, boolean
 * 11  MSG_TEXT                       ViewerCore$11  string
 * 12  MSG_JSON                       ViewerCore$12  string
 * 13  MSG_JSON_RESULT                ViewerCore$13  string
 * 15  MSG_REQUEST_RESULT             ViewerCore$15  int result, int request id
 * 16  MSG_NOP                        ViewerCore$16  (ignored)
 * 17  MSG_GOT_TEXT                   ViewerCore$17  int request id, byte success, [string]
 * 18  MSG_RESULT                     ViewerCore$18  string
 * 19  MSG_DATA                       ViewerCore$19  int request id, string
 * 20  MSG_PAGE_COUNT_CACHES          ViewerCore$20  int count, page count caches
 * 21  MSG_PAGE_JUMP_FINISHED         ViewerCore$21  int request id, boolean result
 * </pre>
 */
public class ViewerCore {

	/**
	 * Reads the payload of one message.
	 */
	public interface MessageHandler {
		/**
		 * @return true when the message was handled
		 */
		boolean handleMessage(DataInput inDataInput) throws IOException;
	}

	/**
	 * Receives the result of a request sent to the engine.
	 */
	public interface RequestResultHandler {
		void onResult(int inResult, int inRequestId);
	}

	/**
	 * Requests waiting for an answer, keyed by request id.
	 */
	public static class PendingRequests<T> {
		private final SparseArray<T> requests= new SparseArray<T>();

		public synchronized void put(int requestId, T value) {
			requests.put(requestId, value);
		}

		/**
		 * Removes and returns the value for the id, or null if there is none.
		 */
		@Nullable
		public synchronized T take(int requestId) {
			T value= requests.get(requestId);
			requests.remove(requestId);
			return value;
		}
	}

	/**
	 * Remembers that the OPF of the book was broken, until the open is reported.
	 */
	public static class InternalOpfErrorHandler {
		public final ViewerCore viewerCore;
		public boolean hasError;

		public InternalOpfErrorHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		public void setError() {
			hasError= true;
		}

		public void clearError() {
			hasError= false;
		}
	}

	/**
	 * Remembers that the navigation document of the book was broken, until the open is reported.
	 */
	public static class InternalNavErrorHandler {
		public final ViewerCore viewerCore;
		public boolean hasError;

		public InternalNavErrorHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		public void setError() {
			hasError= true;
		}

		public void clearError() {
			hasError= false;
		}
	}

	/**
	 * Graphics context made when the engine reports one was created.
	 */
	public class GraphicsContextImpl
			implements
				GraphicsContext {
	}

	public static final int MSG_ERROR= 3;
	public static final int MSG_GRAPHICS_CONTEXT_CREATED= 5;
	public static final int MSG_GRAPHICS_CONTEXT_CHANGED= 6;
	public static final int MSG_BOOK_OPENED= 7;
	public static final int MSG_READING_POSITION_IDS= 8;
	public static final int MSG_EVENT= 9;
	public static final int MSG_STATE= 10;
	public static final int MSG_TEXT= 11;
	public static final int MSG_JSON= 12;
	public static final int MSG_JSON_RESULT= 13;
	public static final int MSG_REQUEST_RESULT= 15;
	public static final int MSG_NOP= 16;
	public static final int MSG_GOT_TEXT= 17;
	public static final int MSG_RESULT= 18;
	public static final int MSG_DATA= 19;
	public static final int MSG_PAGE_COUNT_CACHES= 20;
	public static final int MSG_PAGE_JUMP_FINISHED= 21;

	private final SparseArray<MessageHandler> handlers= new SparseArray<MessageHandler>();

	private final List<ViewerErrorListener> errorListeners= new CopyOnWriteArrayList<ViewerErrorListener>();
	private final List<ViewerStateListener> stateListeners= new CopyOnWriteArrayList<ViewerStateListener>();
	private final List<ViewerFeedbackListener> feedbackListeners= new CopyOnWriteArrayList<ViewerFeedbackListener>();

	private final PendingRequests<TextReceiver> textReceivers= new PendingRequests<TextReceiver>();
	private final PendingRequests<PageJumpListener> pageJumpListeners= new PendingRequests<PageJumpListener>();

	private final InternalOpfErrorHandler opfErrorHandler;
	private final InternalNavErrorHandler navErrorHandler;

	private GraphicsContextListener graphicsContextListener;
	private GraphicsContext graphicsContext;
	private PageCountCacheListener pageCountCacheListener;
	private RequestResultHandler requestResultHandler;
	private PageProgression pageProgression;

	public ViewerCore() {
		opfErrorHandler= new InternalOpfErrorHandler(this);
		navErrorHandler= new InternalNavErrorHandler(this);

		handlers.put(MSG_ERROR, new ViewerCore$3(this));
		handlers.put(MSG_GRAPHICS_CONTEXT_CREATED, new ViewerCore$5(this));
		handlers.put(MSG_GRAPHICS_CONTEXT_CHANGED, new ViewerCore$6(this));
		handlers.put(MSG_BOOK_OPENED, new ViewerCore$7(this));
		handlers.put(MSG_READING_POSITION_IDS, new ViewerCore$8(this));
		handlers.put(MSG_EVENT, new ViewerCore$9(this));
		handlers.put(MSG_STATE, new ViewerCore$10(this));
		handlers.put(MSG_TEXT, new ViewerCore$11(this));
		handlers.put(MSG_JSON, new ViewerCore$12(this));
		handlers.put(MSG_JSON_RESULT, new ViewerCore$13(this));
		handlers.put(MSG_REQUEST_RESULT, new ViewerCore$15(this));
		handlers.put(MSG_NOP, new ViewerCore$16(this));
		handlers.put(MSG_GOT_TEXT, new ViewerCore$17(this));
		handlers.put(MSG_RESULT, new ViewerCore$18(this));
		handlers.put(MSG_DATA, new ViewerCore$19(this));
		handlers.put(MSG_PAGE_COUNT_CACHES, new ViewerCore$20(this));
		handlers.put(MSG_PAGE_JUMP_FINISHED, new ViewerCore$21(this));
	}

	/**
	 * Delivers one message to its handler.
	 *
	 * @return false for an unknown id, otherwise what the handler returns
	 * @throws IOException when the payload is shorter than the handler expects
	 */
	public boolean dispatchMessage(int id, @NonNull byte[] payload) throws IOException {
		MessageHandler handler= handlers.get(id);
		if (handler == null) {
			return false;
		}
		return handler.handleMessage(new DataInputStream(new ByteArrayInputStream(payload)));
	}

	/**
	 * Called after the graphics context listener got a new context. Does nothing here.
	 */
	protected void onGraphicsReady() {
	}

	/**
	 * @return the page progression of the open book, or null before a book is opened
	 */
	@Nullable
	/**
	 * Reads a string: an int byte length, then that many UTF-8 bytes. This layout is an
	 * assumption, as the sender (a native engine) is not part of this tree.
	 */
	static String readString(ViewerCore core, DataInput inDataInput) throws IOException {
		int length= inDataInput.readInt();
		if (length < 0) {
			throw new IOException("negative string length: " + length);
		}
		byte[] bytes= new byte[length];
		inDataInput.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static List<ViewerErrorListener> getErrorListeners(ViewerCore core) {
		return core.errorListeners;
	}

	static List<ViewerStateListener> getStateListeners(ViewerCore core) {
		return core.stateListeners;
	}

	static List<ViewerFeedbackListener> getFeedbackListeners(ViewerCore core) {
		return core.feedbackListeners;
	}

	static PendingRequests<TextReceiver> getTextReceivers(ViewerCore core) {
		return core.textReceivers;
	}

	static PendingRequests<PageJumpListener> getPageJumpListeners(ViewerCore core) {
		return core.pageJumpListeners;
	}

	static InternalOpfErrorHandler getOpfErrorHandler(ViewerCore core) {
		return core.opfErrorHandler;
	}

	static InternalNavErrorHandler getNavErrorHandler(ViewerCore core) {
		return core.navErrorHandler;
	}

	static GraphicsContextListener getGraphicsContextListener(ViewerCore core) {
		return core.graphicsContextListener;
	}

	static GraphicsContext getGraphicsContext(ViewerCore core) {
		return core.graphicsContext;
	}

	static void setGraphicsContext(ViewerCore core, GraphicsContext context) {
		core.graphicsContext= context;
	}

	static PageCountCacheListener getPageCountCacheListener(ViewerCore core) {
		return core.pageCountCacheListener;
	}

	static RequestResultHandler getRequestResultHandler(ViewerCore core) {
		return core.requestResultHandler;
	}

	static void setPageProgression(ViewerCore core, PageProgression progression) {
		core.pageProgression= progression;
	}
}
