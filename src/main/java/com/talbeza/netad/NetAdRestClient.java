/*
 * Fetches one ad for adKey, turns the JSON reply into an Ad, caches it in the shared Config
 * singleton and reports results as handler messages. run() first posts any Ad already cached under
 * adKey, then calls fetchAd() under a class-wide lock. fetchAd() downloads the reply through
 * requestStream(), builds the Ad, may download its image, stores it and posts a success message.
 * handleResultMessage() interprets the messages: it displays the ad, notifies the AdListener and
 * queues a delayed refresh message through scheduleRetry(). Config also keeps per-key cookie and
 * last-modified entries shared between requests, and setting aborted stops further messages from
 * being posted or handled.
 */
package com.talbeza.netad;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetAdAPI実行に際し、パラメータの生成、データ受信、解析を行う。
 */
public class NetAdRestClient implements Runnable {
	
	/** xmlの場合のエンコード */
	public static final Xml.Encoding	xmlEncoding   = Xml.Encoding.UTF_8;
	
	/** S_VALUEとして利用する値の種別定数 */
	private static enum ContentType{
		XML,
		JSON
	};
	
	/** S_VALUEとして利用するValueの種別 */
	public static final ContentType contentType = ContentType.JSON;
	
	/** クライアントのコンテキスト */
	public final Context            context;
	
	/** 広告受信結果通知ハンドラ */
	public final Handler            handler;
	
	/** 本クラスを広告受信用のクラスとして指定した親Listener */
	public final AdListener         listener;
	
	public final String adKey;
	
	/**
	 * When set, this replaces the built-in JSON parsing, and its result is used as the ad whether
	 * or not it is null.
	 */
	public Ad.EnhancedCreateJsonAd jsonAdCreator = null;
	
	/**
	 * 中断可能モジュールが実装すべきインターフェース<br/>
	 * 中断ハンドル取得時は、必ずNetAdRestClientの同期が取られている事に注意<br/>
	 * no exception
	 */
	interface InlineAbortInterface {
		/**
		 * no exception
		 */
		public void abort();
	}
	
	/** 中断可能なモジュールを取得する */
	public volatile InlineAbortInterface abortHandle = null;
	
	/** 本クラスの動作を止めるならtrue */
	public volatile boolean aborted = false;
	
	/** キャッシュの使用可能状態 */
	public volatile boolean cacheEnabled = true;
	
	/** サーバに送信するための付加情報 */
	public volatile String extraParam = null;
	
	/**
	 * クラス内部でのみ使用するメッセージ識別子
	 */
	private static final int MESSAGE_SUCCESS               = 1; //Success AdFetch.
	/**
	 * MESSAGE_SUCCESS carries the Ad in obj, and arg1 is 1 for a fresh fetch or 0 for a cached ad.
	 * MESSAGE_RESET is the delayed refresh trigger. MESSAGE_FAILD reports a failed fetch.
	 */
	private static final int MESSAGE_RESET                 = 2; //Clear echo AD.
	private static final int MESSAGE_FAILD                 = -1; //Faild AdFetch.
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param handler
	 * @param listener
	 */
	public NetAdRestClient(Context context, Handler handler, AdListener listener) {
		this.context  = context;
		this.handler  = handler;
		this.listener = listener;
		
		if(contentType != ContentType.JSON) {
			if(contentType == ContentType.XML)
			{
				if(xmlEncoding != Xml.Encoding.UTF_8){
					//not default EncodeType
				}
			}
		}
		
		// Read once, so later changes to AdManager.adKey do not affect this instance.
		adKey = AdManager.adKey;
	}
	
	/**
	 * メッセージの取次とOutOfMemoryErrorのcatch
	 * @param msg
	 */
	public void dispatchMessage(Message msg) {
		// Only OutOfMemoryError is caught. It goes to the listener stored in Config under
		// "OutOfMemoryErrorListener", if one is there, and other throwables propagate.
		try {
			handleResultMessage(msg);
		}
		catch(OutOfMemoryError e) {
			OutOfMemoryErrorListener listener = (OutOfMemoryErrorListener)Config.getInstance().get("OutOfMemoryErrorListener", null);
			if(listener != null) {
				listener.onOutOfMemoryError();
			}
		}
	}

	/**
	 * 広告サーバーにリクエストを出し、取得した広告応答をキャッシュする
	 * @return 未取得ならfalse
	 */
	public final boolean fetchAd() {
		Config config = Config.getInstance();
		
		// adKey itself is the request URL. Passing true skips the stored last-modified value, so
		// the ad request is never conditional.
		InputStream stream = requestStream(adKey, resolveAdKey(), true);
		String s = null;
		if(stream != null) {
			// Lines are joined without separators, which a JSON body tolerates. An empty body
			// gives "", which later fails JSON parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuilder builder = new StringBuilder();
			try {
				String line;
				while((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					reader.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
			s = builder.toString();
		} else {
			Log.e("PUBLIS", "getStringOnWeb: is = null.");
		}
		
		if(s == null) {
			notifyFailure();
			return false;
		}
		
		Ad      update      = null;
		
		switch(contentType) {
			case XML:
				// XML形式の応答からは広告を生成しない
				break;
			case JSON: {
				if(adKey == null) {
					break;
				}
				if(jsonAdCreator != null) {
					update = jsonAdCreator.create(context, adKey, s);
					break;
				}
				Ad.AdType adType = Ad.AdType.NONE;
				String url;
				String imageUrl;
				String line1;
				String line2;
				String application;
				String publisher;
				try {
					JSONObject json = new JSONObject(s);
					// A reply without "type" is treated as "standard".
					String typeName = "standard";
					if(json.has("type")) {
						typeName = json.getString("type");
					}
					if(typeName == null) {
						Log.e("PUBLIS", "Can not get adtype.");
						break;
					}
					try {
						adType = Ad.AdType.fromString(typeName);
					}
					catch(IllegalArgumentException e) {
						Log.e("PUBLIS", "Unknown adtype.");
						break;
					}
					catch(NullPointerException e) {
						e.printStackTrace();
						break;
					}
					// STANDARD needs url, line1 and line2, with image_url optional. BANNER needs
					// url and image_url. HTML needs only url. Every type also needs application
					// and publisher. A missing required key throws JSONException, which leaves
					// update null and leads to a failure report.
					if(adType == Ad.AdType.STANDARD) {
						url = json.getString("url");
						imageUrl = json.has("image_url") ? json.getString("image_url") : null;
						line1 = json.getString("line1");
						line2 = json.getString("line2");
					} else if(adType == Ad.AdType.BANNER) {
						url = json.getString("url");
						imageUrl = json.getString("image_url");
						line1 = null;
						line2 = null;
					} else if(adType == Ad.AdType.HTML) {
						url = json.getString("url");
						imageUrl = null;
						line1 = null;
						line2 = null;
					} else {
						Log.e("PUBLIS", "Unknown adtype.");
						break;
					}
					application = json.getString("application");
					publisher = json.getString("publisher");
				}
				catch(JSONException e) {
					e.printStackTrace();
					break;
				}
				if(application == null) {
					Log.e("PUBLIS", "Can not get application name from NetAd.");
					break;
				}
				update = new Ad();
				update.context = context;
				update.adType = adType;
				update.application = application;
				update.publisher = publisher;
				update.url = url;
				update.imageUrl = imageUrl;
				update.line1 = line1;
				update.line2 = line2;
				break;
			}
			default :
				Log.e("PUBLIS", "Unknown content type.");
				notifyFailure();
				return false;
		}
		
		boolean netAdFlag   = NetAd.debug;
		
		if (update == null) {
			notifyFailure();
			return false;
		}
		
		if(extraParam != null) {
			update.setExtraParam(extraParam);
		}
		
		// Only ads that are neither HTML nor STANDARD download an image, and among the ads built
		// here that means BANNER.
		if(update.adType != Ad.AdType.HTML && update.adType != Ad.AdType.STANDARD) {
			if(update.imageUrl != null) {
				Ad    cacheAd     = (Ad)config.get(adKey, null);
				String  cacheSerial = null;
				
				if(cacheAd != null) {
					String cimage = cacheAd.imageUrl;
					if(cimage != null) {
						// The "u" query parameter of the image URL identifies the image, and it is
						// compared with the one in the newly received ad.
						cacheSerial = Uri.parse(cimage).getQueryParameter("u");
					}
				}
				
				String rimage = update.imageUrl;
				String rUrl   = Uri.parse(rimage).getQueryParameter("u");
				
				// For example, a valid cached image with u=5, caching enabled and a new ad also
				// with u=5 leaves refresh false. With no cached ad, cacheSerial stays null and
				// refresh is true.
				boolean refresh = (cacheAd != null && !cacheAd.isValid());//キャッシュが無効状態であること
				refresh         = (refresh || !cacheEnabled);//キャッシュが使用不可であること
				refresh         = (refresh || cacheSerial == null || !cacheSerial.equals(rUrl));//キャッシュのurl keyが異なること
				
				boolean success   = false;
				// The image request shares the last-modified and cookie entries with the ad
				// request, since both use resolveAdKey(). Without refresh, a 304 gives no stream
				// and the ad goes on without a new image.
				InputStream is = requestStream(update.imageUrl, resolveAdKey(), refresh);
				System.gc();
				if(is != null) {
					success = update.loadImage(is);
					try {
						is.close();
					}
					catch(IOException e){
						e.printStackTrace();
					}
					is = null;
					System.gc();
				}
				
				// A forced refetch that fails reports a failure, so a retry is queued from
				// there.
				if(refresh && !success) {
					notifyFailure();
					return false;
				}
			}
		}
		
		netAdFlag = NetAd.debug;
		
		// With caching disabled the new ad is not stored, so a later run() may still post an older
		// cached ad.
		if (cacheEnabled) {
		config.put(adKey, update);
		}
		
		// isFetch true makes handleResultMessage schedule the next refresh.
		sendAdMessage(update, true);
		
		netAdFlag = NetAd.debug;
		
		return true;
	}
	
	/**
	 * 広告取得に失敗したことを通知する
	 */
	public final void notifyFailure() {
		// Removing any pending failure first keeps at most one queued. When aborted, the pending
		// one is removed and nothing new is posted.
		cancelMessages(MESSAGE_FAILD);
		
		if(aborted) {
			return;
		}
		
		Message  msg = new Message();
		msg.what     = MESSAGE_FAILD;
		
		handler.sendMessage(msg);
	}
	
	/**
	 * 次の広告取得要求メッセージを予約する
	 */
	public final void scheduleRetry() {
		cancelMessages(MESSAGE_RESET);
		
		if(aborted) {
			return;
		}
		
		Message msg = handler.obtainMessage(MESSAGE_RESET);
		msg.what = MESSAGE_RESET;
		
		// The refresh interval is taken as seconds. For example, 30 gives a 30000 ms delay.
		long delayMillis = listener.getRefreshInterval() * 1000;
		handler.sendMessageDelayed(msg, delayMillis);
	}
	
	@Override
	public void run() {
		try {
			Config config = Config.getInstance();
			
			// The cached ad is posted before the network fetch so something can be shown while the
			// fetch runs.
			synchronized(this) {
				Ad update = (Ad)config.get(adKey, null);
				if(update != null) {
					sendAdMessage(update, false);
				}
			}
			
			// The class lock allows only one fetch at a time across all instances. aborted is
			// checked after the lock is taken, so a client aborted while waiting does not fetch.
			synchronized(NetAdRestClient.class) {
				if(aborted) {
					return;
				}
				fetchAd();
			}
		}
		catch(OutOfMemoryError e) {
			OutOfMemoryErrorListener listener = (OutOfMemoryErrorListener)Config.getInstance().get("OutOfMemoryErrorListener", null);
			if(listener != null) {
				listener.onOutOfMemoryError();
			}
		}
	}
	
	public final void cancelMessages(int what) {
		if(handler.hasMessages(what)) {
			handler.removeMessages(what);
		}
	}
	
	/**
	 * AdMessageを送信する
	 * @param update 広告データ
	 * @param isFetch 本処理内で広告を取得したならtrue、読み込んだだけの場合はfalse
	 */
	public final void sendAdMessage(Ad update, boolean isFetch) {
		// Any success message not yet handled is replaced by this one.
		cancelMessages(MESSAGE_SUCCESS);
		
		if(aborted) {
			return;
		}
		
		Message msg = new Message();
		msg.what = MESSAGE_SUCCESS;
		if(isFetch) {
			msg.arg1 = 1;
		}
		else {
			msg.arg1 = 0;
		}
		msg.obj = update;
		
		handler.sendMessage(msg);
	}
	
	/**
	 * String型の情報を取得する<br/>
	 * 戻り値のInputStreamが参照されていないか、参照されていたとしても接続が解除されている場合にのみ<br/>
	 * InlineAbortInterfaceの処理は無視されてよい
	 * @param url 読み込み先のURL
	 * @return 返答されたリソースファイル
	 */
	public final InputStream requestStream(final String url, String adKey, boolean isRenew) {
		// Cookies and last-modified values are stored in Config under keys derived from the key
		// argument. fetchAd passes resolveAdKey(), not the URL.
		String cookieKey   = adKey + "CookieStore";
		String lMoifiedKey = adKey + "lastModified";
		String lastModified;
		
		// A renew request ignores the stored last-modified value.
		if (isRenew) {
			lastModified = null;
		}
		else {
			lastModified = (String)Config.getInstance().get(lMoifiedKey, null);
		}
		
		Config config = Config.getInstance();
		try {
			int   status = 0;
			// Installed before connecting, so a message handled on the handler side can abort this
			// connection through MGConnectionManager.abort().
			abortHandle = new InlineAbortInterface() {
				// no exception
				public void abort() {
					MGConnectionManager.abort();
				}
			};
			
			//change Cookie Store
			config = Config.getInstance();
			
			HashMap cookieStore = null;
			try{
				cookieStore = (HashMap)config.get(cookieKey, null);
			}catch(ClassCastException e){
				e.printStackTrace();
			}
			MGConnectionManager.setCookieStore(cookieStore);
			
			int connectTimeout = 60 * 1000;
			int readTimeout = 60 * 1000;
			
			MGConnectionManager.MGResponse res = MGConnectionManager.connectApi(url, lastModified, true, false, connectTimeout, readTimeout);
			// A null response is replaced by an empty one so that reading statusCode cannot throw.
			if(res == null){
				res = new MGConnectionManager.MGResponse();
			}
			status = res.statusCode;
			
			boolean netAdFlag = NetAd.debug;
			
			// Only a 2xx status returns data. Any other status, including 304, returns null and
			// leaves the stored last-modified and cookie entries unchanged.
			if (200 <= status && status < 300) {
				if(res.lastModified != null) {
					config.put(lMoifiedKey, res.lastModified);
				}
				
				if(res.cookieStore != null) {
					config.put(cookieKey, res.cookieStore);
				}
				
				if(res == null || res.body == null){
					return null;
				}
				// The whole body is already in memory, so the stream needs no network cleanup.
				return new ByteArrayInputStream(res.body);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * skip() keeps calling the wrapped stream until byteCount bytes are skipped or a call skips 0,
	 * and then returns the total.
	 */
	class PatchInputStream extends FilterInputStream
	{
		protected PatchInputStream()
		{
			super(null);
		}
		
		@Override
		public long skip(long byteCount) throws IOException
		{
			long skipped = 0;
			while ((skipped < byteCount))
			{
				long skip = in.skip(byteCount - skipped);
				if (skip == 0){
					break;
				}
				
				skipped += skip;
			}
			
			return skipped;
		}
	}
	
	/**
	 * Uses the requestKey of the cached ad when there is one, otherwise adKey, so cookie and
	 * last-modified entries follow the cached ad's key.
	 */
	public final String resolveAdKey(){
		Ad ad = (Ad)Config.getInstance().get(adKey, null);
		if ( ad != null ){
			return ((Ad)ad).requestKey;
		}else {
			return adKey;
		}
	}
	
	/**
	 * NetAdRestClientが広告データ取得要求を送信して、
	 * 結果をNetAdRestClientが受け取ったときに呼ばれるメソッド。
	 * @param message
	 */
	public final void handleResultMessage(Message message) {
		if(message == null) {
			boolean netAdFlag = NetAd.debug;
			return;
		}
		if(aborted) { //NetAdRestClientが無効化されている場合は何もしない。
			return;
		}
		
		boolean netAdFlag = NetAd.debug;
		
		// Any message, whatever its kind, aborts an in-flight connection and clears the handle.
		if(abortHandle != null) {
			abortHandle.abort();
			
			abortHandle = null;
		}
		
		// onAdLoaded is called only when display succeeds. Only a fresh fetch (arg1 1) schedules a
		// refresh and reports a display failure, so a cached ad that fails to display is not
		// reported.
		if(message.what == MESSAGE_SUCCESS) { //広告取得リクエスト処理が終わった場合
			Ad ad = (Ad)message.obj;
			boolean display = false;
			if(ad != null) {
				display = ad.display(context);
			}
			if(display) { //広告表示に成功した場合
				listener.onAdLoaded(ad);
			}
			if(message.arg1 != 0) { //次の広告取得リクエストを送る場合。
				scheduleRetry();
				if(!display) {
					listener.onAdFailed(null);
				}
			}
		} else if(message.what == MESSAGE_RESET) { //次の広告取得リクエスト生成メッセージを受け取った場合。
			// Both outcomes end the handling here, and this method issues no fetch itself.
			if(listener.onRefresh()) { //次の広告取得を行っても良い場合のみ次の広告取得リクエストを実行する。
				return;
			}
		} else if(message.what == MESSAGE_FAILD) { //広告取得リクエストが失敗した場合
			// The failure is reported first, then the next attempt is queued after the refresh
			// interval.
			listener.onAdFailed(null);
			
			scheduleRetry();
		} else {
			Log.e("PUBLIS", "unknown handle message.");
		}
	}
	
}
