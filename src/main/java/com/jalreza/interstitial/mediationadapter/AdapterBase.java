/*
 * Base for mediation adapters that fetch and show full-screen ads per spot number. Subclasses
 * implement loading, showing and the lifecycle. The shared code forwards SDK events to an
 * AdapterListener, builds error codes, and picks configs by class name and allowed type. The
 * public fetch(activity, listener, spot) records the listener and sets isLoading, so only the
 * first onLoad or onFailed reaches the listener. For rewards, getRewardCallbackThread signs and
 * formats a callback URL and appends it to a private file as a count-tab-URL line. It then retries
 * the queue through hitStoredTrackUrl, which rewrites the file under
 * ADSTIR_REWARD_TRACK_URL_FILELOCK, as clearSpecifiedUrl also does.
 */
package com.jalreza.interstitial.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.jalreza.common.AdstirErrorCode;
import com.jalreza.common.AdstirErrorNumber;
import com.jalreza.common.Http;
import com.jalreza.common.Network;
import com.jalreza.common.Sha1;
import com.jalreza.common.StringUtil;
import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialDistResponse;
import com.jalreza.interstitial.AdstirInterstitialErrorCode;
import com.jalreza.interstitial.AdstirInterstitialSpot;
import com.jalreza.interstitial.AdstirVideoAds;
import com.jalreza.videoreward.AdstirVideoRewardErrorCode;
import com.jalreza.videoreward.AdstirVideoRewardResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

abstract public class AdapterBase {
	/**
	 * Init-status values shared by subclasses; IMobile.init moves from UNINITIALIZED to EXEC, and
	 * setInitAlready sets ALREADY.
	 */
	public final static int ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_UNINITIALIZED = 0; 
	public final static int ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_EXEC = 1; 
	public final static int ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_ALREADY = 2; 
	public final static int ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_ERR = 99; 
	
	/**
	 * Lives in the app's private files directory; each line is "count\tURL\n".
	 */
	public final static String ADSTIR_REWARD_STORE_URL_FILEMAME = "adstir_reward_store_url.dat";
	
	/**
	 * Single static monitor, so the reward thread's append and the retry or clear rewrites of the
	 * URL file never interleave.
	 */
	public static final Object ADSTIR_REWARD_TRACK_URL_FILELOCK = new Object();
	
	public String type;
	public Activity activity; 
	public AdapterListener listener;
	public AdstirInterstitialDistResponse distResponse;
	/**
	 * The IMobile id getters call containsKey on this map, so it must be set before fetch or show.
	 */
	public Map<String, String> param = null;
	
	/**
	 * Static, so setAdId on any adapter instance changes the id used by every adapter's reward
	 * URL.
	 */
	public static String adid;

	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, Boolean> initialized = new HashMap<Integer, Boolean>();
	public static SparseArray<AdapterBase> instances = new SparseArray<AdapterBase>();
	/**
	 * Static methods are hidden, not overridden: each subclass supplies its own init, and calling
	 * this one throws.
	 */
	public static void init( Activity activity,	ArrayList<AdstirInterstitialConfig> configs) {
		throw new UnsupportedOperationException();
	};
	abstract public String[] getAllowedTypes();
	abstract public void fetch(int spot);
	abstract public boolean show(int spot);
	abstract public void pause();
	abstract public void destroy();
	abstract public void resume(Activity activity);
	/**
	 * True from the public fetch until the first onLoad or onFailed; it gates those two callbacks.
	 */
	public Boolean isLoading = false;
	
	
	/**
	 * Gathers, from every config whose class name equals name, the spots whose type is allowed,
	 * and merges them into one new config. Example: two configs for the same name with spots of
	 * types instl and video, allowed {instl}, give one config holding only the instl spots.
	 */
	public static ArrayList<AdstirInterstitialConfig> getAvailableConfigs(ArrayList<AdstirInterstitialConfig> configs,String name,String[] alloedTypes) {
		ArrayList<AdstirInterstitialSpot> spotList = new ArrayList<AdstirInterstitialSpot>();
		Iterator<AdstirInterstitialConfig> it = configs.iterator();
		while( it.hasNext() ){
			AdstirInterstitialConfig config = it.next();
			if( config.getClassName().equals(name) ){
				ArrayList<AdstirInterstitialSpot> spots = config.getSpots();
				Iterator<AdstirInterstitialSpot> itSpot = spots.iterator();
				while(itSpot.hasNext()){
					AdstirInterstitialSpot spot = itSpot.next();
					if( isAllowedType(alloedTypes, spot.getType()) ) {
						spotList.add(spot);
					}
				}
			}
		}
		
		ArrayList<AdstirInterstitialConfig> configList = new ArrayList<AdstirInterstitialConfig>(); 
		// With no matching spot an empty list is returned rather than a config without spots, and
		// callers treat that as skip init.
		if( spotList.size() > 0 ) {
			AdstirInterstitialConfig config = new AdstirInterstitialConfig();
			config.setClassName(name);
			for(int i=0,len=spotList.size();i<len;i++) {
				config.addSpot(spotList.get(i));
			}
			configList.add(config);
		}
		return configList;
	}
	
	/**
	 * The listener and activity are stored before the subclass fetch runs, because its code and
	 * callbacks read them. isLoading must be true first or onLoad and onFailed are dropped.
	 */
	public void fetch( Activity activity, AdapterListener listener, int spot ) {
		this.listener = listener;
		this.activity = activity;
		isLoading = true;
		fetch(spot);
	}
	
	/**
	 * Leaves type unchanged and returns false when the value is not in getAllowedTypes.
	 */
	public boolean setType(String type){
		boolean ret = inArray( getAllowedTypes(),type);
		if( ret ){
			this.type = type;
		}
		return ret;
	}
	
	public void onClicked() {
		if( listener != null ){
			listener.onClicked();
		}
	};
	public void onClose() {
		if( listener != null ){
			listener.onClose();
		}
	};
	/**
	 * Clearing isLoading first makes delivery one-shot per fetch: a later onLoad or timeout
	 * failure for the same fetch is ignored.
	 */
	public void onFailed(int spot,  AdstirErrorCode code) {
		if(listener != null && isLoading == true) {
			isLoading = false;
			listener.onFailed(spot, code);
		}
	}
	public void onLoad(int spot) {
		if( listener != null && isLoading == true ) {
			isLoading = false;
			listener.onLoad(spot);
		}
	};
	public void onStart() {
		if( listener != null ) {
			listener.onStart();
		}
	};
	/**
	 * Unlike onFailed, this is not gated by isLoading, so it fires on every call while a listener
	 * is set.
	 */
	public void onStartFailed(int spot,  AdstirErrorCode code) {
		if( listener != null ) {
			listener.onStartFailed(spot,code);
		}
	};
	/**
	 * Maps by constant name to the interstitial enum when type is "instl", else to the
	 * video-reward enum. type must be non-null, and valueOf throws IllegalArgumentException if the
	 * name is missing from the chosen enum.
	 */
	public AdstirErrorCode getErrorCode( AdstirErrorNumber errorNumber ) {
		if(getType().equals("instl")) {
			return AdstirInterstitialErrorCode.valueOf(errorNumber.toString());
		} else {
			return AdstirVideoRewardErrorCode.valueOf(errorNumber.toString());
		}
	};
	/**
	 * True only when the files directory's partition has more than 1 MiB (1,048,576 bytes) free.
	 */
	public boolean hasFreeSpace(){
		File dir = activity.getFilesDir();
		File file = dir;
		long freeSpace = file.getFreeSpace();
		if( freeSpace > 1024*1024) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * The listener is dropped first, so callbacks fired during destroy reach no one.
	 */
	public void destoryImple(){
		listener = null;
		destroy();
	}
	/**
	 * Exact, case-sensitive match through List.contains.
	 */
	public static boolean inArray(String[] array, String type) {
		List<String> list = Arrays.asList(array);

		return list.contains(type);
	}
	public String getType(){
		return type;
	}
	
	static public boolean isAllowedType(String[] allowedTypes,String type) {
		return inArray(allowedTypes,type);
	};
	public void onFinished(AdstirVideoRewardResult result) {
		if( listener != null ){
			listener.onFinished(result);
		}
	}
	
	/**
	 * Same enum choice as the one-argument form, but carries a custom message. The enum lookup
	 * runs lazily inside getIntCode, so a bad name throws there, not here.
	 */
	public AdstirErrorCode getErrorCode( AdstirErrorNumber errorNumber, final String message ) {
		AdstirErrorCode errorCode;
		if(getType().equals("instl")) {
			final AdstirErrorNumber errorNumberFinal = errorNumber;
			errorCode = new AdstirErrorCode() {
				@Override
				public String getMessage() {
					return message;
				}

				@Override
				public int getIntCode() {
					return AdstirInterstitialErrorCode.valueOf(errorNumberFinal.toString()).getIntCode();
				}};
		} else {
			final AdstirErrorNumber errorNumberFinal = errorNumber;
			errorCode = new AdstirErrorCode() {
				@Override
				public String getMessage() {
					return message;
				}

				@Override
				public int getIntCode() {
					return AdstirVideoRewardErrorCode.valueOf(errorNumberFinal.toString()).getIntCode();
				}};
		}
		return errorCode;
	};
	
	public void setAdId(String id){
		adid = id;
	}
	
	public String getAdId(){
		return adid;
	};
	
	public Map<String, String> getParameters(){
		return param;
	};
	
	public void setParameters(Map<String, String> param) {
		this.param = param;
	}
	
	public void onReward() {
		if( listener != null ){
			listener.onReward();
		}
	};
	
	public void onRewardCanceled() {
		if( listener != null ){
			listener.onRewardCanceled();
		}
	};
	
	abstract public String getSdkKey();
	
	abstract public String getRewardedVideoCallbackUrl();
	
	public void setDistResponse(AdstirInterstitialDistResponse distResponse){
		this.distResponse = distResponse;

		return;
	}
	
	public AdstirInterstitialDistResponse getDistResponse(){
		return distResponse;
	}
	
	/**
	 * Returns an unstarted thread; the caller must start it. It does nothing when there is no dist
	 * response or AdstirVideoAds.userId is empty.
	 */
	public Thread getRewardCallbackThread(){
		// そこそこ長時間走ってもOKなリワードコールバックを実行させるスレッドを返す
		return new Thread(new Runnable() {
			@Override
			public void run() {
				String ua = Http.getUA(activity.getApplicationContext());
				// A fresh UUID per call goes into both the checksum and the URL, so each reward
				// produces a distinct queue entry.
				String tranId = UUID.randomUUID().toString();
				AdstirInterstitialDistResponse distResponse = getDistResponse();
				if( distResponse == null 
						|| StringUtil.isEmpty(AdstirVideoAds.userId )){
					return;
				}
				try {
					// Concatenates spId, nid, tranId, currency, amount and userId with no
					// separators, and Sha1.generate of that string becomes the check key.
					String checkString = distResponse.getSpId()+""
							+distResponse.getNid()+""
							+tranId+""
							+distResponse.getCurrency()+""
							+distResponse.getAmount()+""
							+AdstirVideoAds.userId;
					String checkKey = Sha1.generate(checkString);
					// The pattern from getRewardedVideoCallbackUrl needs eight placeholders in
					// this order: spId, nid, encoded userId, adId, tranId, encoded currency,
					// encoded amount, check key.
					String url = String.format(Locale.getDefault(),
							getRewardedVideoCallbackUrl(), // フォーマット
							distResponse.getSpId(),
							distResponse.getNid(),
							URLEncoder.encode(AdstirVideoAds.userId,"UTF-8"), 
							getAdId(),
							tranId,
							URLEncoder.encode(distResponse.getCurrency(),"UTF-8"),
							URLEncoder.encode(distResponse.getAmount(),"UTF-8"),
							checkKey);
					// ファイルセーブ　カウントは０で開始
					synchronized(ADSTIR_REWARD_TRACK_URL_FILELOCK) {
						// The entry is stored before any send, so it survives a failed attempt or
						// the thread ending, for later retries.
						appendTrackUrl(activity.getApplicationContext(),"0\t"+url+"\n");
					}
					// 最大600秒（10分）の間 10回トライする
					for(int i=0;i<10;i++){
						hitStoredTrackUrl(activity.getApplicationContext());
						try {
							Thread.sleep(1000*60);
						} catch (InterruptedException e) {
						}
					}
				} catch (Exception e1) {
					// Any exception, such as an encoding failure, a null value or a format
					// mismatch, ends the thread without reporting.
					return;
				}
			}
		});
	}
	
	/**
	 * Deletes the whole queue file.
	 */
	public static void clearStoredTrackUrl(Context context){
		context.deleteFile(ADSTIR_REWARD_STORE_URL_FILEMAME);
	}
	
	/**
	 * Rewrites the queue without the given URL and keeps each other https entry with its count.
	 * Lines with a non-integer count or a non-https URL are dropped too, and an empty result
	 * deletes the file. The inner synchronized on the same monitor is re-entrant and does not
	 * block.
	 */
	public static void clearSpecifiedUrl(Context context, String url){
		synchronized(ADSTIR_REWARD_TRACK_URL_FILELOCK) {
		FileInputStream fis = null;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			fis = context.openFileInput(ADSTIR_REWARD_STORE_URL_FILEMAME);
			BufferedReader br = null;
			br = new BufferedReader(new InputStreamReader(fis));
			String line;
			while((line = br.readLine()) != null) {
				String[] lineArrays = line.split("\t");
				// A line without a tab throws here; the outer catch then abandons the rewrite and
				// the file stays as it was.
				String trackUrl = lineArrays[1];				
				int count = 0;
				try {
					count = Integer.parseInt(lineArrays[0]);
				} catch (NumberFormatException e1) {
					// 無視する
					continue;
				}
				if( trackUrl.equals(url) ) {
					continue; // 対象のURL
				}
				if( !trackUrl.startsWith("https")){
					continue;
				}
				stringBuilder.append(count).append("\t").append(trackUrl).append("\n");
			}
			// Rewriting is delete-then-append because appendTrackUrl only opens the file in
			// MODE_APPEND.
			if(stringBuilder.length()>0) {
				synchronized(ADSTIR_REWARD_TRACK_URL_FILELOCK) {
					// 削除から実際の書き込みをシンクロ
					context.deleteFile(ADSTIR_REWARD_STORE_URL_FILEMAME);
					appendTrackUrl(context,stringBuilder.toString());
				}
			} else {
				context.deleteFile(ADSTIR_REWARD_STORE_URL_FILEMAME);
			}
		} catch (Exception e) {
		} finally {
			if( fis != null ){
				try { fis.close(); } catch (Exception e) { }
				fis = null;
			}
		}
		}
	}
	
	/**
	 * Appends the text as given, in UTF-8, creating the file if absent; callers supply tabs and
	 * newlines. Errors are swallowed, so a failed write is silent. Every caller in this class
	 * holds the file lock around it.
	 */
	public static void appendTrackUrl(Context context,String url){
		FileOutputStream fos = null;
		PrintWriter writer = null;		
		try {
			fos = context.openFileOutput(ADSTIR_REWARD_STORE_URL_FILEMAME, Context.MODE_APPEND);
			writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
			writer.print(url);
			writer.flush();
		} catch (Exception e) {
		} finally {
	        try{
	            if (fos != null) { fos.close(); }
	            if (writer != null) { writer.close(); }
	        } catch (Exception e) {
	        }
		}
	}
	
	/**
	 * Offline, nothing runs, so counts don't grow without a network. Otherwise the lock is held
	 * for the whole pass, including each request with a 10-second timeout, and the file is then
	 * rewritten with the survivors and their raised counts.
	 */
	public static void hitStoredTrackUrl(Context context){
		if( !Network.isConnected(context) ) return;
		
		synchronized(ADSTIR_REWARD_TRACK_URL_FILELOCK) {
			FileInputStream fis = null;
			StringBuilder stringBuilder = new StringBuilder();
			try {
				fis = context.openFileInput(ADSTIR_REWARD_STORE_URL_FILEMAME);
				BufferedReader br = null;
				br = new BufferedReader(new InputStreamReader(fis));
				String line;
				String ua = Http.getUA(context);
				while((line = br.readLine()) != null) {
					String[] lineArrays = line.split("\t");
					String url = lineArrays[1];				
					int count = 0;
					try {
						count = Integer.parseInt(lineArrays[0]);
					} catch (NumberFormatException e1) {
						// 無視する
						continue;
					}
					// The count is raised before the limit test. A URL stored at 0 is tried on the
					// passes where it becomes 1 through 11, so at most 11 times, and is dropped
					// when it would reach 12.
					count++;
					if( count > 11) {
						// 回数オーバーによる削除
						continue;
					}
					if( !url.startsWith("https")) {
						// 許容されないProtocolの削除
						continue;
					}
					// A non-null result from Http.getHttp counts as success.
					if( Http.getHttp(url, 10,ua) != null ){
						// 送信に成功したURLは削除
						continue;
					}
					stringBuilder.append(count).append("\t").append(url).append("\n");
				}
				if(stringBuilder.length()>0) {
					// 削除から実際の書き込みをシンクロ
					context.deleteFile(ADSTIR_REWARD_STORE_URL_FILEMAME);
					appendTrackUrl(context,stringBuilder.toString());
				} else {
					context.deleteFile(ADSTIR_REWARD_STORE_URL_FILEMAME);
				}
			} catch (Exception e) {
			} finally {
				if( fis != null ){
					try { fis.close(); } catch (Exception e) { }
					fis = null;
				}
			}
		}
	}

}
