package com.talbeza.android.sh_onepiece;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.OnlineContentsItemCache;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.main.OutSideToMainActivityTranslatorActivity;
import com.talbeza.android.sh_onepiece.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.sh_onepiece.util.DebugUtils;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.bookreader.BookPageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StoreServer;

/**
 * Test support: the stand-in store server on a free port of this machine, the app pointed at it,
 * and a wait that lets the main looper run while background work finishes.
 */
public final class StandInStore {
	public final StoreServer server;
	/** The port of the first server; later ones reuse it, as SLIM.feedUrl keeps the first store host. */
	private static int port;

	public StandInStore() throws Exception {
		server = new StoreServer(new File("stubs/server/data"));
		port = server.start(port);
		SLIM_CONFIG.storeHost = "localhost:" + port;
		SLIM_CONFIG.storeScheme = "http";
		DebugUtils.topXmlUrl = "http://localhost:" + port + "/009/top.xml";
		DebugUtils.urlOverridden = true;
		// each test is a new run of the app: its contents registry (static) starts empty
		OnlineContentsItemCache contents = MGContentsManager.onlineContentsCache;
		contents.mTotalOnlineContentsItemList.clear();
		contents.mPendingOnlineContentsListItemMap.clear();
		contents.mCachedOnlineContentsListItemMap.clear();
		contents.mTempOnlineContentsListItemList = null;
		contents.mSavedOnlineContentsItemList = null;
		contents.clearLru();
		MGContentsManager.subContentsMap.clear();
	}

	public PBApplication app() {
		return (PBApplication) RuntimeEnvironment.getApplication();
	}

	/** Registers this install at the store and signs in; answers [success, errorCode]. */
	public Object[] signIn() throws Exception {
		final MGAccountManager accounts = app().getAccountManager();
		final Object[] result = new Object[2];
		accounts.checkAuth(new AuthListener() {
			public void onAuthResult(boolean success, int errorCode, String resultCode) {
				accounts.authenticate(accounts.getAccountId(), accounts.getAccountPassword(), new AuthListener() {
					public void onAuthResult(boolean success, int errorCode, String resultCode) {
						result[0] = success;
						result[1] = errorCode;
					}
				});
			}
		});
		await(() -> result[0] != null);
		return result;
	}

	public void stop() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most thirty seconds (a slow machine may need them). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.shadowMainLooper().idle();
	}

	/**
	 * Starts the main screen as the launcher does, the privacy policy agreed and the tutorial seen
	 * (the Play Store installed); with an embedded URI, through the deep-link entry first.
	 */
	public ActivityController<MainActivity> startMain(String embedded) throws Exception {
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		play.versionCode = 80230010;
		shadowOf(app().getPackageManager()).installPackage(play);
		app().getDatabaseManager().putPreference("eula_agreed", "1");
		app().getDatabaseManager().putPreference("ALREADY_SHOWN_TUTORIAL", "TRUE");
		Intent launch = null;
		if (embedded != null) {
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("your-bundle-id://open?uri=" + Uri.encode(embedded)));
			launch = shadowOf(Robolectric.buildActivity(OutSideToMainActivityTranslatorActivity.class, link).setup().get()).getNextStartedActivity();
		}
		ToMainActivityAndOtherTranslatorActivity launcher = Robolectric.buildActivity(ToMainActivityAndOtherTranslatorActivity.class, launch).setup().get();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return main;
	}

	/** Downloads the content and opens it the way the app does, through ViewerStarter: the intent of the viewer it starts. */
	public Intent openContent(String contentId) throws Exception {
		final MGOnlineContentsListItem[] item = new MGOnlineContentsListItem[1];
		Thread fetch = new Thread(() -> item[0] = app().getPurchaseContentsManager().findContentsItem(contentId));
		fetch.start();
		await(() -> !fetch.isAlive());
		app().getDownloadManager().startDownload(contentId, false, null, new DownloadPlan(false, false, false, false), false);
		await(() -> app().getDownloadManager().isDownloaded(contentId));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ViewerStarter.openContent(host, item[0], app().getDatabaseManager(), app().getContentsManager(), app().getSyncManager());
		return shadowOf(host).getNextStartedActivity();
	}

	/** Downloads the content and opens it in the reader the way the app does, through ViewerStarter. */
	public ActivityController<ReaderActivity> openReader(String contentId) throws Exception {
		ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, openContent(contentId)).setup();
		BookPageView page = (BookPageView) reader.get().findViewById(R.id.reader_area);
		await(() -> page.getTotalPageCount() > 0);
		return reader;
	}

	/** The coin balance the store gives the signed-in account. */
	public int balance() throws Exception {
		final CoinInfo[] info = new CoinInfo[1];
		app().getCoinManager().requestCoinInfo((response, coinInfo) -> info[0] = coinInfo);
		await(() -> info[0] != null);
		return info[0].getCoinCount();
	}

	/** The newest dialog on screen whose button is there and enabled, once there is one. */
	public static Dialog dialogWithButton(int buttonId) throws Exception {
		final Dialog[] found = new Dialog[1];
		await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				View button = d.isShowing() ? d.findViewById(buttonId) : null;
				if (button != null && button.isShown() && button.isEnabled()) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The texts of the shown text views under a view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** An auth listener that asks for no retry. */
	public abstract static class AuthListener implements MGAccountManager.AccountManagerAuthListener {
		public boolean onAuthError(int errorCode, String resultCode) {
			return false;
		}
	}
}
