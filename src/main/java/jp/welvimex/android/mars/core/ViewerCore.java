/*
 * Turns each message from the viewer engine, an id plus a byte payload, into calls on registered
 * listeners. dispatchMessage looks up the handler the constructor registered for the id, wraps the
 * payload in a fresh DataInputStream, and lets the handler read its fields in a fixed order before
 * it notifies anyone. The handlers reach the core's shared state through its static accessors:
 * listener lists, pending-request tables keyed by request id, the graphics context, the page
 * progression and the OPF and navigation error flags. A request's receiver must be stored under
 * its id before the engine's answer for that id is dispatched, because the answer's handler takes
 * it out.
 */
package jp.welvimex.android.mars.core;

import android.os.Handler;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.welvimex.android.mars.core.epub.PageProgression;
import jp.welvimex.android.mars.core.setting.FontFamily;

/**
 * Message pump of the viewer. Each message is an id and a payload; the id picks a
 * {@link MessageHandler}, which reads the payload and notifies the registered listeners.
 *
 * <p>Message ids (chosen here) and their handlers:
 * <pre>
 *  3  MSG_ERROR                      ErrorHandler                   int error code
 *  5  MSG_GRAPHICS_CONTEXT_CREATED   GraphicsContextCreatedHandler  (empty)
 *  6  MSG_GRAPHICS_CONTEXT_CHANGED   GraphicsContextChangedHandler  (empty)
 *  7  MSG_BOOK_OPENED                BookOpenedHandler              boolean left-to-right
 *  8  MSG_READING_POSITION_IDS       ReadingPositionIdsHandler      int request id, two identifier slots
 *  9  MSG_EVENT                      EventHandler                   int request id, boolean enabled
 * 10  MSG_STATE                      StateHandler                   int, boolean
 * 11  MSG_TEXT                       TextHandler                    string
 * 12  MSG_JSON                       JsonHandler                    string
 * 13  MSG_JSON_RESULT                JsonResultHandler              string
 * 15  MSG_REQUEST_RESULT             RequestResultMessageHandler    int result, int request id
 * 16  MSG_NOP                        NopHandler                     (ignored)
 * 17  MSG_GOT_TEXT                   GotTextHandler                 int request id, byte success, [string]
 * 18  MSG_RESULT                     ResultHandler                  string
 * 19  MSG_DATA                       DataHandler                    int request id, string
 * 20  MSG_PAGE_COUNT_CACHES          PageCountCachesHandler         int count, page count caches
 * 21  MSG_PAGE_JUMP_FINISHED         PageJumpFinishedHandler        int request id, boolean result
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
		/**
		 * Both values come straight from the MSG_REQUEST_RESULT payload, which carries the result
		 * first and the request id second.
		 */
		void onResult(int inResult, int inRequestId);
	}

	/**
	 * Requests waiting for an answer, keyed by request id.
	 */
	public static class PendingRequests<T> {
		/**
		 * SparseArray maps int keys without boxing them; putting a second value under an id that
		 * is still waiting replaces the first value.
		 */
		private final SparseArray<T> requests= new SparseArray<T>();

		/**
		 * Synchronized together with take, so a put from the requesting thread and a take from the
		 * dispatching thread cannot interleave on the array.
		 */
		public synchronized void put(int requestId, T value) {
			requests.put(requestId, value);
		}

		/**
		 * Removes and returns the value for the id, or null if there is none.
		 */
		@Nullable
		public synchronized T take(int requestId) {
			// The get and the remove happen under one lock, so each stored value is handed out at
			// most once; a second answer for the same id gets null.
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
		/**
		 * Set through setError and read by BookOpenedHandler through the same instance; the flag
		 * holds no count, so several setError calls still give one report.
		 */
		public boolean hasError;

		public InternalOpfErrorHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		public void setError() {
			// Stays set until BookOpenedHandler sees it, turns it into one EPUB_BROKEN_OPF error
			// and clears it.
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
			// Stays set until BookOpenedHandler sees it, turns it into one EPUB_BROKEN_NAV error
			// and clears it.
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

	/**
	 * Ids 4 and 14 have no handler, so dispatchMessage returns false for them, as it does for any
	 * other unregistered id.
	 */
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

	/**
	 * Filled once in the constructor and only read after that, by dispatchMessage.
	 */
	private final SparseArray<MessageHandler> handlers= new SparseArray<MessageHandler>();

	/**
	 * Each for-each loop over a CopyOnWriteArrayList runs over a snapshot, so a listener added or
	 * removed during a callback does not disturb the notification in progress.
	 */
	private final List<ViewerErrorListener> errorListeners= new CopyOnWriteArrayList<ViewerErrorListener>();
	private final List<ViewerStateListener> stateListeners= new CopyOnWriteArrayList<ViewerStateListener>();
	private final List<ViewerFeedbackListener> feedbackListeners= new CopyOnWriteArrayList<ViewerFeedbackListener>();

	/**
	 * Receivers waiting for MSG_GOT_TEXT and requesters waiting for MSG_PAGE_JUMP_FINISHED, each
	 * under the request id the engine echoes back.
	 */
	private final PendingRequests<TextReceiver> textReceivers= new PendingRequests<TextReceiver>();
	private final PendingRequests<PageJumpListener> pageJumpListeners= new PendingRequests<PageJumpListener>();

	private final InternalOpfErrorHandler opfErrorHandler;
	private final InternalNavErrorHandler navErrorHandler;

	private GraphicsContextListener graphicsContextListener;
	/**
	 * Stays null until the first MSG_GRAPHICS_CONTEXT_CREATED; until then
	 * GraphicsContextChangedHandler drops change messages.
	 */
	private GraphicsContext graphicsContext;
	private PageCountCacheListener pageCountCacheListener;
	private RequestResultHandler requestResultHandler;
	/**
	 * Overwritten by BookOpenedHandler on each open from the payload's direction flag.
	 */
	private PageProgression pageProgression;

	public ViewerCore() {
		// Both error holders keep a reference back to this core, and BookOpenedHandler reaches the
		// error listeners through that reference.
		opfErrorHandler= new InternalOpfErrorHandler(this);
		navErrorHandler= new InternalNavErrorHandler(this);

		// One handler instance per id, each holding this core; an id put twice would keep only the
		// later handler.
		handlers.put(MSG_ERROR, new ErrorHandler(this));
		handlers.put(MSG_GRAPHICS_CONTEXT_CREATED, new GraphicsContextCreatedHandler(this));
		handlers.put(MSG_GRAPHICS_CONTEXT_CHANGED, new GraphicsContextChangedHandler(this));
		handlers.put(MSG_BOOK_OPENED, new BookOpenedHandler(this));
		handlers.put(MSG_READING_POSITION_IDS, new ReadingPositionIdsHandler(this));
		handlers.put(MSG_EVENT, new EventHandler(this));
		handlers.put(MSG_STATE, new StateHandler(this));
		handlers.put(MSG_TEXT, new TextHandler(this));
		handlers.put(MSG_JSON, new JsonHandler(this));
		handlers.put(MSG_JSON_RESULT, new JsonResultHandler(this));
		handlers.put(MSG_REQUEST_RESULT, new RequestResultMessageHandler(this));
		handlers.put(MSG_NOP, new NopHandler(this));
		handlers.put(MSG_GOT_TEXT, new GotTextHandler(this));
		handlers.put(MSG_RESULT, new ResultHandler(this));
		handlers.put(MSG_DATA, new DataHandler(this));
		handlers.put(MSG_PAGE_COUNT_CACHES, new PageCountCachesHandler(this));
		handlers.put(MSG_PAGE_JUMP_FINISHED, new PageJumpFinishedHandler(this));
	}

	/**
	 * Delivers one message to its handler.
	 *
	 * @return false for an unknown id, otherwise what the handler returns
	 * @throws IOException when the payload is shorter than the handler expects
	 */
	public boolean dispatchMessage(int id, @NonNull byte[] payload) throws IOException {
		// SparseArray.get returns null for an id that was never put.
		MessageHandler handler= handlers.get(id);
		if (handler == null) {
			return false;
		}
		// A new stream per message means bytes a handler leaves unread are dropped with it and
		// cannot shift the next message; a payload that ends early makes the DataInput reads throw
		// EOFException, which is an IOException.
		return handler.handleMessage(new DataInputStream(new ByteArrayInputStream(payload)));
	}

	/**
	 * Called after the graphics context listener got a new context. Does nothing here.
	 */
	protected void onGraphicsReady() {
	}

	/**
	 * Reads a string: an int byte length, then that many UTF-8 bytes. This layout is an
	 * assumption, as the sender (a native engine) is not part of this tree.
	 */
	static String readString(ViewerCore core, DataInput inDataInput) throws IOException {
		// The length is a big-endian int, as DataInput reads it; for example 00 00 00 02 followed
		// by two UTF-8 bytes gives a two-byte string, and a length of 0 reads no bytes.
		int length= inDataInput.readInt();
		if (length < 0) {
			throw new IOException("negative string length: " + length);
		}
		byte[] bytes= new byte[length];
		// readFully waits for all length bytes, so a payload shorter than the length throws
		// EOFException instead of giving a partial string.
		inDataInput.readFully(bytes);
		// This String constructor replaces malformed UTF-8 sequences with replacement characters
		// instead of failing.
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * These static getters let the nested handlers reach the core's private state; each returns
	 * the live object held by the core.
	 */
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

	/**
	 * エラーコードを受け取りエラーリスナーに通知する
	 */
	static final class ErrorHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public ErrorHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// The code is read before any listener runs, so a payload that is too short fails
			// before anyone is notified.
			int errorCodeValue= inDataInput.readInt();

			// Each listener gets its own ViewerError, built from the same code.
			for (ViewerErrorListener viewerErrorListener: ViewerCore.getErrorListeners(viewerCore)) {
				viewerErrorListener.onError(new ViewerError(ViewerError.ErrorCodeType.fromCode(errorCodeValue)));
			}
			return true;
		}
	}

	/**
	 * グラフィックスコンテキストの生成
	 */
	static final class GraphicsContextCreatedHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public GraphicsContextCreatedHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// The context is stored before the listener check, so it is kept even with no
			// listener, and each creation message replaces the previous instance.
			ViewerCore.setGraphicsContext(
					viewerCore,
					viewerCore.new GraphicsContextImpl());
			if (ViewerCore.getGraphicsContextListener(viewerCore) != null) {
				ViewerCore.getGraphicsContextListener(viewerCore).onGraphicsContextCreated(ViewerCore.getGraphicsContext(viewerCore));
				// onGraphicsReady runs only after the listener has received the context, and not
				// at all when no listener is set.
				viewerCore.onGraphicsReady();
			}
			return true;
		}
	}

	static final class GraphicsContextChangedHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public GraphicsContextChangedHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// A change is passed on only when both a listener and a context exist, so a change
			// that arrives before the first creation message is dropped.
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

	/**
	 * EPUB ファイルオープンの完了を通知
	 */
	static final class BookOpenedHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public BookOpenedHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// readBoolean is true for any non-zero byte: true gives LEFT_TO_RIGHT and zero gives
			// RIGHT_TO_LEFT.
			ViewerCore.setPageProgression(viewerCore, inDataInput.readBoolean() ?
					PageProgression.LEFT_TO_RIGHT :
					PageProgression.RIGHT_TO_LEFT);

			ViewerCore.InternalOpfErrorHandler opfErrorHandler= ViewerCore.getOpfErrorHandler(viewerCore);
			// The flag is cleared before the listeners run, so one set flag yields exactly one
			// EPUB_BROKEN_OPF report.
			if (opfErrorHandler.hasError) {
				opfErrorHandler.clearError();
				for (ViewerErrorListener viewerErrorListener: ViewerCore.getErrorListeners(opfErrorHandler.viewerCore)) {
					viewerErrorListener.onError(new ViewerError(ViewerError.ErrorCodeType.EPUB_BROKEN_OPF));
				}
			}

			ViewerCore.InternalNavErrorHandler navErrorHandler= ViewerCore.getNavErrorHandler(viewerCore);
			if (navErrorHandler.hasError) {
				navErrorHandler.clearError();
				for (ViewerErrorListener viewerErrorListener: ViewerCore.getErrorListeners(navErrorHandler.viewerCore)) {
					viewerErrorListener.onError(new ViewerError(ViewerError.ErrorCodeType.EPUB_BROKEN_NAV));
				}
			}

			// Both error reports go out before any state listener hears onLoadBook.
			for (ViewerStateListener viewerStateListener: ViewerCore.getStateListeners(viewerCore)) {
				viewerStateListener.onLoadBook();
			}
			return true;
		}
	}

	/**
	 * 読書位置IDの受信処理
	 */
	static final class ReadingPositionIdsHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public ReadingPositionIdsHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// The payload is a request id, then exactly two slots; each slot is a boolean flag
			// and, when the flag is set, docId, textLength and three strings.
			int requestId= inDataInput.readInt();
			ArrayList<ReadingPositionIdentifier> identifiers= new ArrayList<ReadingPositionIdentifier>();
			// The list always ends up with two entries in slot order; for example, flags false
			// then true give an empty identifier followed by a filled one.
			for (int i= 0; i < 2; ++i) {
				boolean appeared= inDataInput.readBoolean();
				if (!appeared) {
					identifiers.add(new ReadingPositionIdentifier());
				} else {
					int docId= inDataInput.readInt();
					int textLength= inDataInput.readInt();
					String cssSelector= ViewerCore.readString(viewerCore, inDataInput);
					String range= ViewerCore.readString(viewerCore, inDataInput);
					String previousText= ViewerCore.readString(viewerCore, inDataInput);
					// The container pairs the same docId and cssSelector that were just read for
					// this slot.
					MarsView.CssSelectorContainer cssSelectorContainer= new MarsView.CssSelectorContainer(docId, cssSelector);
					identifiers.add(new ReadingPositionIdentifier(
							docId, textLength, cssSelector, range,
							previousText, cssSelectorContainer));
				}
			}

			// The same list instance goes to every listener.
			for (ViewerStateListener viewerStateListener: ViewerCore.getStateListeners(viewerCore)) {
				viewerStateListener.onReceiveReadingPositionIds(requestId, identifiers);
			}
			return true;
		}
	}

	static final class EventHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public EventHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// Final, so the anonymous Runnable can capture them after this method has returned.
			final int requestId= inDataInput.readInt();
			final boolean enabled= inDataInput.readBoolean();
			// new Handler() binds to the Looper of the thread that calls dispatchMessage, so this
			// message must be dispatched on a thread with a Looper or the constructor throws; the
			// listeners later run on that thread.
			Handler handler= new Handler();
			// リスナーへの通知を少し遅らせて行う
			Runnable runnable= new Runnable() {
				@Override
				public void run() {
					for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
						viewerFeedbackListener.onEventReceived(requestId, enabled);
					}
				}
			};
			// handleMessage returns true before any listener runs; the 5 ms delay means later
			// messages dispatched on the same thread within that time can be handled first.
			handler.postDelayed(runnable, 5);
			return true;
		}
	}

	static final class StateHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public StateHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// Both values are passed to each listener unchanged, the int first and the boolean
			// second.
			int pagination= inDataInput.readInt();
			boolean pagenationE= inDataInput.readBoolean();
			for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
				viewerFeedbackListener.onStateReceived(pagination, pagenationE);
			}
			return true;
		}
	}

	static final class TextHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public TextHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// The string is read once and the same instance is passed to every feedback listener.
			String result= ViewerCore.readString(viewerCore, inDataInput);
			for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
				viewerFeedbackListener.onTextReceived(result);
			}
			return true;
		}
	}

	static final class JsonHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public JsonHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// Read and passed on in the same way as MSG_TEXT, but to onJsonReceived.
			String jsonStr= ViewerCore.readString(viewerCore, inDataInput);
			for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
				viewerFeedbackListener.onJsonReceived(jsonStr);
			}
			return true;
		}
	}

	static final class JsonResultHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public JsonResultHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// Same layout as MSG_JSON; only the listener method differs.
			String jsonStr= ViewerCore.readString(viewerCore, inDataInput);
			for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
				viewerFeedbackListener.onJsonResultReceived(jsonStr);
			}
			return true;
		}
	}

	static final class RequestResultMessageHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public RequestResultMessageHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			int inResult= inDataInput.readInt();
			int inRequestId= inDataInput.readInt();
			// requestResultHandler must be set before any MSG_REQUEST_RESULT is dispatched,
			// because this call is not guarded.
			ViewerCore.getRequestResultHandler(viewerCore).onResult(inResult, inRequestId);
			return true;
		}
	}

	static final class NopHandler
			implements
				MessageHandler {
		/**
		 * The core is not kept and the payload is not read; because each message has its own
		 * stream, the unread bytes affect nothing else.
		 */
		public NopHandler(ViewerCore viewerCore) {
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			return true;
		}
	}

	static final class GotTextHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public GotTextHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			int requestId= inDataInput.readInt();

			// The receiver is taken before the success byte is read, so it leaves the pending
			// table even when reading the rest of the payload fails.
			TextReceiver textReceiver= ViewerCore.getTextReceivers(viewerCore).take(requestId);
			// Only the byte 1 counts as success; 0 or any other value calls onFailGettingText, and
			// no string is read in that case.
			boolean succeeded= inDataInput.readByte() == 1;
			if (succeeded) {
				String text= ViewerCore.readString(viewerCore, inDataInput);
				textReceiver.onGotText(text);
			} else {
				textReceiver.onFailGettingText();
			}
			return true;
		}
	}

	static final class ResultHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public ResultHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// The string is read once and the same instance is passed to every feedback listener.
			String result= ViewerCore.readString(viewerCore, inDataInput);
			for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
				viewerFeedbackListener.onResultReceived(result);
			}
			return true;
		}
	}

	static final class DataHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public DataHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// The request id is passed through as it is and is not looked up in a pending table.
			int requestId= inDataInput.readInt();
			String data= ViewerCore.readString(viewerCore, inDataInput);
			for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
				viewerFeedbackListener.onDataReceived(requestId, data);
			}
			return true;
		}
	}

	static final class PageCountCachesHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public PageCountCachesHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			// Without a listener the payload is left unread, and the true return still marks the
			// message as handled.
			if (ViewerCore.getPageCountCacheListener(viewerCore) == null) {
				return true;
			}

			// A count of 0 gives an empty array, which is still passed to the listener.
			int caches_count= inDataInput.readInt();
			PageCountCache[] caches= new PageCountCache[caches_count];

			for (int i= 0; i < caches_count; ++i) {
				// Each enum byte is used as an index into that enum's values(), so the engine's
				// numbering must match the order of the constants declared here.
				PageCountCache cache= new PageCountCache();
				cache.setFormatVersion(inDataInput.readInt());
				cache.setAuxiliaryPresentationType(AuxiliaryPresentationType.values()[inDataInput.readByte()]);
				cache.setScreenWidth(inDataInput.readInt());
				cache.setScreenHeight(inDataInput.readInt());
				cache.setDpi(inDataInput.readInt());
				cache.setScreenOrientation(ScreenOrientation.values()[inDataInput.readByte()]);
				// Spread here, and vertical below, are true only for the byte 1.
				cache.setSpread(inDataInput.readByte() == 1);
				cache.setSynthesisType(SynthesisType.values()[inDataInput.readByte()]);
				cache.setFontSize(inDataInput.readInt());
				cache.setFontFamily(FontFamily.values()[inDataInput.readByte()]);
				cache.setLineSpacing(inDataInput.readFloat());
				cache.setVertical(inDataInput.readByte() == 1);
				cache.setMarginTop(inDataInput.readInt());
				cache.setMarginBottom(inDataInput.readInt());
				cache.setMarginLeft(inDataInput.readInt());
				cache.setMarginRight(inDataInput.readInt());
				cache.setContentId(ViewerCore.readString(viewerCore, inDataInput));
				cache.setSettingsKey(ViewerCore.readString(viewerCore, inDataInput));
				// Page indexes are length-prefixed like strings; for example a length of 3 reads
				// three big-endian ints.
				int pageIndexesLength= inDataInput.readInt();
				int[] pageIndexes= new int[pageIndexesLength];
				for (int index= 0; index < pageIndexesLength; ++index) {
					pageIndexes[index]= inDataInput.readInt();
				}
				cache.setPageIndexes(pageIndexes);
				caches[i]= cache;
			}

			// The listener receives the array only after every cache has been parsed, so a short
			// payload throws before any notification.
			ViewerCore.getPageCountCacheListener(viewerCore).onCacheChanged(caches);
			return true;
		}
	}

	static final class PageJumpFinishedHandler
			implements
				MessageHandler {
		public final ViewerCore viewerCore;

		public PageJumpFinishedHandler(ViewerCore viewerCore) {
			this.viewerCore= viewerCore;
		}

		@Override
		public boolean handleMessage(DataInput inDataInput) throws IOException {
			int requestId= inDataInput.readInt();
			boolean result= inDataInput.readBoolean();
			// Both fields are read first; an id with no waiting requester, whether already
			// answered or never stored, is consumed without any listener hearing of it.
			PageJumpListener requester= ViewerCore.getPageJumpListeners(viewerCore).take(requestId);
			if (requester == null) {
				return true;
			}
			for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
				viewerFeedbackListener.onPageJumpFinished(requester, result);
			}
			return true;
		}
	}
}
