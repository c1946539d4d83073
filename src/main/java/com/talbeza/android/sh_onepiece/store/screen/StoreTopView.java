/*
 * Builds and runs the store's top screen. VIEW_BUILDER inflates the layout, wires the scroll,
 * refresh and app bar listeners, and calls loadContent. loadContent parses the content XML on a
 * thread pool and returns sections through xmlParserListener to applySections, which rebuilds
 * contentLayout by matching each section's title and link URL against string arrays. The flags
 * loading, reloadPending and updateRequired are shared by loadContent, the parser callback,
 * refreshIfStale and applySections; they keep one parse at a time and decide when to reload and
 * refetch daily episodes. Scrolling attaches one-shot pre-draw listeners that animate registered
 * effect views as they come on screen.
 */
package com.talbeza.android.sh_onepiece.store.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.ChapterUtils;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.pagerview.PagerView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.store.topscreen.BannerView;
import com.talbeza.android.sh_onepiece.store.topscreen.BottomMenuView;
import com.talbeza.android.sh_onepiece.store.topscreen.ChapterbarView;
import com.talbeza.android.sh_onepiece.store.topscreen.ContentItem;
import com.talbeza.android.sh_onepiece.store.topscreen.DailyEpisodeGridView;
import com.talbeza.android.sh_onepiece.store.topscreen.HenItem;
import com.talbeza.android.sh_onepiece.store.topscreen.ScrollBannerView;
import com.talbeza.android.sh_onepiece.store.topscreen.SectionItem;
import com.talbeza.android.sh_onepiece.store.topscreen.TopBannerView;
import com.talbeza.android.sh_onepiece.store.topscreen.TopUtils;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.talbeza.android.sh_onepiece.store.topscreen.chakrameter.ChakraMeterView;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.ChapterAdapter;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.ChapterDataUtil;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.EpisodeListAdapter;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.LoadingDataServer;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.tabview.ChapterTabView;
import com.talbeza.android.sh_onepiece.vuforia.VuforiaData;
import com.talbeza.android.sh_onepiece.vuforia.VuforiaUtils;
import com.talbeza.android.widget.ControllableScrollView;
import com.google.android.material.appbar.AppBarLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshCustomView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Top screen of the store.
 */
public class StoreTopView extends StoreScreenBaseView {
	/**
	 * Factory for the top screen; buildView works in a fixed order: managers first, then layout
	 * lookups and listeners, then the first content load, and last the inflated layout is added to
	 * the view.
	 */
	public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {

		@Override
		public StoreConfig.StoreScreenType getScreenType() {
			return StoreConfig.StoreScreenType.STORE_TOP_VIEW;
		}

		@Override
		public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo buildViewInfo) {
			// The constructor ignores its second argument, so the managers and the pager scroll
			// listener are supplied by the two calls that follow.
			final StoreTopView view = new StoreTopView(buildViewInfo.getContext(), buildViewInfo);
			view.setManager(buildViewInfo.getDownloadManager(), buildViewInfo.getFileManager(),
					buildViewInfo.getDatabaseManager(), buildViewInfo.getPurchaseContentsManager(),
					buildViewInfo.getDownloadServiceManager(), buildViewInfo.getTaskManager(),
					buildViewInfo.getNetworkConnection(), buildViewInfo.getAccountManager(), buildViewInfo.getSyncManager(), buildViewInfo.getCoinManager());
			view.setPagerScrollListener(buildViewInfo.getPagerScrollListener());

			LayoutInflater inflater = (LayoutInflater) buildViewInfo.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View innerView = inflater.inflate(R.layout.store_top_view, null);
			view.rootLayout = (RelativeLayout) innerView.findViewById(R.id.root_layout);

			view.pullToRefreshView = (PullToRefreshCustomView) innerView.findViewById(R.id.pullToRefreshView);
			// Starts disabled; only the app bar offset callback below switches it to
			// pull-from-start, so a pull cannot refresh before that callback has run.
			view.pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			view.pullToRefreshView.setOnScrollInfoListener(view.scrollInfoListener);
			view.pullToRefreshView.setOnRefreshListener(view.refreshListener);
			view.scrollView = (ControllableScrollView) innerView.findViewById(R.id.control_scrollview);
			view.scrollView.setScrollListener(view.scrollListener);

			view.contentLayout = (LinearLayout) innerView.findViewById(R.id.layout_top);
			view.chapterViewPager = (ViewPager) innerView.findViewById(R.id.view_page_chapter);
			view.chapterTabView = (ChapterTabView) innerView.findViewById(R.id.chapter_tab);
			view.appBarLayout = (AppBarLayout) innerView.findViewById(R.id.app_bar_layout);
			view.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					// Pull to refresh is only allowed while the app bar is fully expanded
					if (appBarLayout.getHeight() == appBarLayout.getBottom()) {
						// The mode is compared first so setMode runs only on an actual change, not
						// on every offset callback while the bar moves.
						if (view.pullToRefreshView.getMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
							view.pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						if (view.pullToRefreshView.getMode() != PullToRefreshBase.Mode.DISABLED) {
							view.pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}
			});
			view.chapterBar = new ChapterbarView(view.getContext());
			// Uses the view's databaseManager field, read after the setManager call above.
			view.chapterBar.setManager(view.databaseManager);

			view.scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching while an effect pass is active detaches every pending pre-draw
					// listener; the next onScroll sees scrollInProgress false and attaches them
					// again. Returning false lets the scroll view still handle the touch.
					if (view.scrollInProgress) {
						view.removePreDrawListeners();
						view.scrollInProgress = false;
					}
					return false;
				}
			});

			Point point = new Point();
			((Activity) view.context).getWindowManager().getDefaultDisplay().getSize(point);
			// Example: on a 1080x1920 display, visibleRect is (0,1920)-(1080,2112), a band just
			// below the bottom edge, and preVisibleRect is (0,-192)-(1080,0), a band just above
			// the top edge.
			view.visibleRect.set(0, point.y, point.x, (int) (point.y * 1.1));
			view.preVisibleRect.set(0, (int) (point.y * -0.1), point.x, 0);

			// The context must be a MainActivity, or this cast throws; the Activity cast above has
			// the same requirement.
			if (view.mainActivity == null) {
				view.mainActivity = (MainActivity) view.getContext();
			}

			// Sets loading, so loadContent ignores any refresh or refreshIfStale call that arrives
			// before the parser answers.
			view.loadContent(null);

			view.mainActivity.setGetDailyEpisodeItemListener(view.dailyEpisodeListener);

			view.addView(innerView);

			return view;
		}
	};
	/**
	 * Selects which animation pair an effect view gets: left, middle or right, each with a down
	 * and an up variant.
	 */
	public enum enumViewPosition {left, middle, right}
	/**
	 * Sections from the last successful parse; null after detach.
	 */
	public ArrayList<SectionItem> sectionItems;
	/**
	 * Latest daily episode list from MainActivity, kept so a grid that applySections builds later
	 * can be filled at once.
	 */
	public List<MGOnlineContentsListItem> dailyContentsList;
	public MainActivity mainActivity;
	public ViewPager chapterViewPager;
	public ChapterbarView chapterBar;
	public ChapterTabView chapterTabView;
	public AppBarLayout appBarLayout;
	public ChakraMeterView chakraMeterView;
	public RelativeLayout rootLayout;
	/**
	 * Works of the chapter list section; set by applySections and read by the pager section,
	 * updateChapterTab and the position lookups.
	 */
	public List<WorkItem> workItems;
	/**
	 * Number of hens counted across workItems for the current color mode; it is also the period of
	 * the chapter pager's page index.
	 */
	public int chapterCount;
	/**
	 * Zero-based hen index that the chapter pager and tab start on after a rebuild.
	 */
	public int chapterIndex;
	public PullToRefreshCustomView pullToRefreshView;
	public ControllableScrollView scrollView;
	public DailyEpisodeGridView dailyEpisodeGridView = null;
	public LinearLayout contentLayout = null;
	public TopBannerView topBannerView = null;
	public TextView leftTextView = null;
	public TextView rightTextView = null;
	public final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Work to post once the current load finishes, such as ending the pull-to-refresh animation;
	 * applySections or the parse failure path posts it and clears it.
	 */
	public Runnable pendingRunnable = null;
	/**
	 * True from loadContent until the parse result has been handled; while it is true, loadContent
	 * returns at once.
	 */
	public boolean loading = false;
	/**
	 * True while a reload started by refreshIfStale or by the cached fallback is underway. It
	 * blocks refreshIfStale and makes applySections refetch the daily episodes.
	 */
	public boolean reloadPending = false;
	/**
	 * Forces the next refreshIfStale to reload regardless of the cache time; set when a parse
	 * fails.
	 */
	public boolean updateRequired = false;
	/**
	 * True when the sections on screen came from the cached XML rather than a fresh fetch.
	 */
	public boolean isCachedData = false;
	/**
	 * Window-coordinate bands just below and just above the screen, set in buildView and tested by
	 * the effect pre-draw listeners.
	 */
	public final Rect visibleRect = new Rect();
	public final Rect preVisibleRect = new Rect();

	// effects
	public List<EffectViewSet> effectViewSets = new ArrayList<EffectViewSet>();
	/**
	 * Image views whose tagged bitmaps recycleImageViews recycles when the screen is rebuilt or
	 * detached.
	 */
	public List<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * Last y from onScroll; compared with the next y to set scrollingDown.
	 */
	public int scrollPosition = 0;
	public boolean scrollingDown = false;
	/**
	 * True while pre-draw listeners are attached for the current scroll burst.
	 */
	public boolean scrollInProgress = false;
	/**
	 * Last value sent by computeScrollY, either 0 or -headerOffset; lets onScrollChanged skip
	 * sending the same value again.
	 */
	public int lastScrollMessage = 0;
	/**
	 * Bottom of the scroll view's visible rect plus 60 at the last onScrollChanged call; -1 until
	 * the first call.
	 */
	public int lastVisibleBottom = -1;

	/**
	 * True when purchaseContentsManager reports an active subscription; onResumeUpdate compares it
	 * across resumes.
	 */
	public boolean adAvailable = false;
	/**
	 * True from the first scroll event of a burst until scrollEndRunnable runs; the pre-draw
	 * listeners do nothing while it is false.
	 */
	public boolean effectsEnabled = false;
	/**
	 * True until the first global layout after sections are applied; after that, a rebuild starts
	 * the chapter tab at the current hen instead of index 0.
	 */
	public boolean topOfPage = true;

	/**
	 * Pairs a view with its animation position and the pre-draw listener attached to it, or null
	 * when none is attached.
	 */
	static class EffectViewSet {
		public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
		public View view;
		public enumViewPosition position;

		public EffectViewSet(View view, enumViewPosition p) {
			this.view = view;
			this.position = p;
		}

		public ViewTreeObserver.OnPreDrawListener getPreDrawListener() {
			return preDrawListener;
		}

		public View getView() {
			return view;
		}

		public enumViewPosition getPosition() {
			return position;
		}

		public void setPreDrawListener(ViewTreeObserver.OnPreDrawListener preDrawListener) {
			this.preDrawListener = preDrawListener;
		}
	}

	// Runs once scrolling has stopped for a while
	public final Runnable scrollEndRunnable = new Runnable() {
		@Override
		public void run() {
			// Clearing effectsEnabled makes the next scroll event send onScrollStart again, so
			// start and end are reported in pairs.
			effectsEnabled = false;

			PagerView.PagerScrollListener pagerScrollListener = getPagerScrollListener();
			if (pagerScrollListener != null) {
				pagerScrollListener.onScrollEnd();
			}

			if (scrollInProgress) {
				removePreDrawListeners();
				scrollInProgress = false;
			}
		}
	};

	public final ControllableScrollView.ScrollListener scrollListener = new ControllableScrollView.ScrollListener() {
		@Override
		public void onScroll(int y) {
			parentScrollListener.onScroll(y);

			uiHandler.removeCallbacks(scrollEndRunnable);
			// Each scroll event pushes the end callback back, so it runs only after 300 ms pass
			// without a scroll event.
			uiHandler.postDelayed(scrollEndRunnable, 300);

			// Equal positions keep the last direction, so a repeated y cannot flip it.
			if (y != scrollPosition) {
				scrollingDown = y > scrollPosition;
			}
			scrollPosition = y;

			// Listeners are attached once per burst. attachEffectListeners skips sets that still
			// have one, so only views that already animated, or were detached, get a new listener
			// here.
			if (!scrollInProgress) {
				attachEffectListeners();
				scrollInProgress = true;
			}

			if (effectsEnabled) {
				return;
			}
			effectsEnabled = true;
			PagerView.PagerScrollListener pagerScrollListener = getPagerScrollListener();
			if (pagerScrollListener != null) {
				pagerScrollListener.onScrollStart();
			}
		}

		@Override
		public void onScrollChanged(int oldY, int y) {
			StoreTopView.this.onScrollChanged(oldY, y);
		}
	};

	public PullToRefreshCustomView.OnScrollInfoListener scrollInfoListener = new PullToRefreshCustomView.OnScrollInfoListener() {
		@Override
		public int getScrollRange(View refreshableViewWrapper) {
			// Returns how far the first content child extends past the wrapper's inner height,
			// never below 0. Example: a child of 3000 in a wrapper of 1800 with no padding gives
			// 1200; a child of 1500 gives 0.
			if(contentLayout == null || contentLayout.getChildCount() <= 0)
				return 0;

			View child = contentLayout.getChildAt(0);
			if (child == null)
				return 0;

			int offset = Math.max(0, child.getHeight() -
					(refreshableViewWrapper.getHeight() - refreshableViewWrapper.getPaddingTop() - refreshableViewWrapper.getPaddingBottom()));
			return offset;
		}

		@Override
		public int getScrollPosition() {
			if(scrollView == null){
				return 0;
			}

			// At or above the top, the header offset is reset: computeScrollY(true) sends 0, and
			// lastScrollMessage becomes 0.
			if (scrollView.getScrollY() <= 0) {
				lastScrollMessage = computeScrollY(true);
			}
			return scrollView.getScrollY();
		}
	};

	public PullToRefreshBase.OnRefreshListener<LinearLayout> refreshListener = new PullToRefreshBase.OnRefreshListener<LinearLayout>() {
		// Stores pendingRunnable, which is posted when the reload ends, restores the daily episode
		// listener, reloads content, the coin balance and the purchase list, then broadcasts a
		// reset.
		@Override
		public void onRefresh(PullToRefreshBase<LinearLayout> refreshView) {
			// Finish the refresh animation once the content has been reloaded
			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					if (pullToRefreshView != null) {
						pullToRefreshView.onRefreshComplete();
					}
				}
			};

			if (mainActivity != null) {
				mainActivity.setGetDailyEpisodeItemListener(dailyEpisodeListener);
			}

			// If a parse is already running this returns at once, and that parse's completion
			// posts pendingRunnable instead.
			loadContent(null);

			if (mainActivity != null) {
				mainActivity.updateCoinBalance(true);
			}

			if (context != null) {
				((PBApplication) context.getApplicationContext()).getPurchaseContentsManager().refreshContentsList(null);
			}

			// Local broadcast that other receivers in the app can act on; the action and the
			// boolean extra share one name.
			Intent intent = new Intent("RESET_TOP_SCREEN");
			intent.putExtra("RESET_TOP_SCREEN", true);
			LocalBroadcastManager.getInstance(StoreTopView.this.getContext()).sendBroadcast(intent);
		}
	};

	public StoreTopContentXmlParser.XmlParserListener xmlParserListener = new StoreTopContentXmlParser.XmlParserListener() {
		@Override
		public void onXmlParsed(ArrayList<SectionItem> sections) {
			// Results that arrive after the view has been released are dropped.
			if (released) {
				return;
			}

			if (sections == null) {
				// Loading failed: fall back to the cached XML if there is one
				if (mainActivity != null) {
					mainActivity.setGetDailyEpisodeItemListener(null);
				}

				// loading is cleared before the cached fallback because loadContent returns at
				// once while it is true.
				loading = false;
				reloadPending = false;

				SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("pref_store_top_view", Context.MODE_PRIVATE);
				String xml = sharedPreferences.getString("key_top_xml_data", null);

				// If the data on screen already came from the cache, the cached XML is not parsed
				// again.
				if (xml != null && !isCachedData) {
					// The cached XML is parsed only when nothing is on screen; otherwise the
					// current views stay and the daily episode listener is restored. reloadPending
					// leaves pendingRunnable for applySections, and updateRequired makes the next
					// refreshIfStale fetch again.
					if (contentLayout.getChildCount() == 0) {
						reloadPending = true;
						updateRequired = true;
						loadContent(xml);
					} else if (mainActivity != null) {
						mainActivity.setGetDailyEpisodeItemListener(dailyEpisodeListener);
					}
				} else {
					if (mainActivity != null) {
						mainActivity.setGetDailyEpisodeItemListener(dailyEpisodeListener);
					}
					// Without a usable cache, the next refreshIfStale reloads regardless of the
					// cache age.
					updateRequired = true;
				}

				// When no cached parse is running, the refresh animation is ended here; otherwise
				// applySections posts it after the cached content is shown.
				if (!reloadPending && pendingRunnable != null) {
					uiHandler.post(pendingRunnable);
					pendingRunnable = null;
				}

				if(chapterBar != null) {
					chapterBar.setMinigameEnabled(false);
				}

				String err = context.getString(R.string.MGV_DLG_MSG_HTTPFAILED);
				showToast(err);
			} else {
				// On a pull-to-refresh, the daily episode items are requested again along with the
				// new sections.
				if(pullToRefreshView.isRefreshing() && mainActivity != null) {
					mainActivity.loadDailyEpisodeItems();
				}
				sectionItems = sections;
				applySections();
			}
		}
	};

	public MainActivity.GetDailyEpisodeItemListener dailyEpisodeListener = new MainActivity.GetDailyEpisodeItemListener() {
		@Override
		public void onGetDailyEpisodeItems(List<MGOnlineContentsListItem> items) {
			// Stored so a DailyEpisodeGridView that applySections builds later gets the list
			// straight away.
			dailyContentsList = items;

			if (topBannerView != null) {
				topBannerView.setChangeBannerState(true);
			}
			if (dailyEpisodeGridView != null) {
				dailyEpisodeGridView.setItems(dailyContentsList);
			}
		}

		@Override
		public void onDailyEpisodeSettingUpdated() {
			refreshIfStale();
		}
	};

	public StoreTopView(Context context, StoreViewBuilder.BuildViewInfo storeViewBuildViewInfo) {
		super(context);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Drops references to the views, the context and the activity, releases bitmaps and the
		// banner, detaches the effect listeners and cancels the pending scroll end callback.
		context = null;
		pullToRefreshView = null;
		scrollView = null;
		dailyEpisodeGridView = null;
		recycleImageViews();
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			contentLayout = null;
		}

		sectionItems = null;
		dailyContentsList = null;

		if(topBannerView != null) {
			topBannerView.release();
			topBannerView = null;
		}

		if (leftTextView != null) {
			leftTextView.setOnClickListener(null);
			leftTextView = null;
		}
		if (rightTextView != null) {
			rightTextView.setOnClickListener(null);
			rightTextView = null;
		}

		mainActivity = null;

		if(effectViewSets != null) {
			removePreDrawListeners();
			effectViewSets.clear();
		}
		effectViewSets = null;

		uiHandler.removeCallbacks(scrollEndRunnable);
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public boolean isChapterTabVisible() {
		// True when there is no chapter bar or the bar is in mono color mode; this selects which
		// hen list and keyword list are used.
		return chapterBar == null || chapterBar.isMonoColor();
	}

	public boolean isCachedData() {
		return isCachedData;
	}

	public void setChakraMeterRight(int right) {
		// Negative values are ignored, as is a call made before the meter has been created.
		if ( chakraMeterView != null && right >= 0 ) {
			chakraMeterView.setChakraMeterRight(right);
		}
	}

	// Reloads the content when requested or when the cached data is older than ten minutes
	public final void refreshIfStale() {
		if (reloadPending) {
			return;
		}

		long now = System.currentTimeMillis();
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("pref_store_top_view", Context.MODE_PRIVATE);
		long cacheTime = sharedPreferences.getLong("key_top_update_time", 0);
		// A cacheTime of 0 means no fetch time was stored, so only updateRequired triggers a
		// reload then. Example: a stored time of 1,000,000 ms and a current time of 1,600,001 ms
		// exceed the 600,000 ms limit, so the content is reloaded.
		if (updateRequired || ((cacheTime != 0) && now > (cacheTime + 600000L))) {
			updateRequired = false;
			reloadPending = true;
			loadContent(null);
		}
	}

	// Starts the effect animation once the view enters the visible area
	private ViewTreeObserver.OnPreDrawListener getVisibilityCheckPreDrawListener(final View view, final enumViewPosition p, final EffectViewSet viewSet) {
		// The listener runs before every frame and always returns true, so drawing always goes
		// ahead.
		return new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!effectsEnabled) {
					return true;
				}

				boolean down = scrollingDown;
				// Scrolling down tests the view's top edge against the band below the screen, and
				// scrolling up tests its bottom edge against the band above, so the view animates
				// just before it enters from that side.
				Rect rect = (down) ? visibleRect : preVisibleRect;

				int animId = 0;
				switch (p) {
					case middle:
						animId = (down) ? R.anim.top_effect_down : R.anim.top_effect_up;
						break;
					case left:
						animId = (down) ? R.anim.top_effect_left_down : R.anim.top_effect_left_up;
						break;
					case right:
						animId = (down) ? R.anim.top_effect_right_down : R.anim.top_effect_right_up;
						break;
				}

				int[] l = new int[2];
				view.getLocationInWindow(l);
				int y = (down) ? l[1] : l[1] + view.getHeight();

				// Starts only when no animation is set, the set still owns a listener and the
				// chosen edge lies inside the band; Rect.contains treats the right and bottom
				// edges as exclusive.
				if (view.getAnimation() == null && viewSet.getPreDrawListener() != null && rect.contains(l[0], y)) {
					final Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), animId);
					view.setAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view.setAnimation(null);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					view.startAnimation(animation);

					// The listener removes itself after one animation, so each view animates at
					// most once per attach; attachEffectListeners later gives it a new one.
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					viewSet.setPreDrawListener(null);
				}
				return true;
			}
		};
	}

	private void attachEffectListeners() {
		for (EffectViewSet vs: effectViewSets) {
			// Sets that still hold a listener are skipped so no view gets two.
			if (vs.getPreDrawListener() != null) {
				continue;
			}

			View view = vs.getView();
			enumViewPosition p = vs.getPosition();

			ViewTreeObserver.OnPreDrawListener preDrawListener = getVisibilityCheckPreDrawListener(view, p, vs);
			view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			vs.setPreDrawListener(preDrawListener);
		}
	}

	public final void removePreDrawListeners() {
		for (EffectViewSet vs: effectViewSets) {
			View view = vs.getView();
			ViewTreeObserver.OnPreDrawListener preDrawListener = vs.getPreDrawListener();
			if (preDrawListener != null) {
				view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
				vs.setPreDrawListener(null);
			}
		}
	}

	public void addImageView(ImageView imageView) {
		imageViews.add(imageView);
	}

	public void addEffectView(View view, enumViewPosition position) {
		EffectViewSet vs = new EffectViewSet(view, position);
		effectViewSets.add(vs);
	}

	public void startViewer(MGOnlineContentsListItem item, String source) {
		MainActivity activity = mainActivity;
		if (activity != null) {
			activity.startViewer(item);
		}
	}

	// Releases the bitmaps held by the registered image views
	public final void recycleImageViews() {
		for (ImageView imageView: imageViews) {
			// Bitmaps are stored in the view tag under this key; the tag is cleared after
			// recycling so the same bitmap is not recycled twice.
			Bitmap bitmap = (Bitmap) imageView.getTag(R.id.hadanan_image_data);
			if (bitmap != null) {
				bitmap.recycle();
				imageView.setTag(R.id.hadanan_image_data, null);
			}

			imageView.setOnClickListener(null);
			imageView.setImageDrawable(null);
		}

		imageViews.clear();
	}

	@Override
	public void onResumeUpdate() {
		reloadRequired = false;

		if(topBannerView != null) {
			topBannerView.setChangeBannerState(true);
		}
		refreshIfStale();

		if(dailyEpisodeGridView != null && TopUtils.needsRefresh) {
			dailyEpisodeGridView.clearGrid();
		}

		if (dailyEpisodeGridView != null && dailyContentsList != null) {
			boolean adAvailableBefore = adAvailable;
			// Daily items are reloaded only when a subscription was active at the last check and
			// is gone now. Example: true before and false now reloads; false before and true now
			// does not.
			adAvailable = (purchaseContentsManager.getActiveSubscription() != null);

			if (adAvailableBefore != adAvailable && !adAvailable) {
				mainActivity.setGetDailyEpisodeItemListener(dailyEpisodeListener);
				mainActivity.loadDailyEpisodeItems();
			}
		}

		// The pending last-read info is used once: the tab scrolls to its chapter,
		// lastReadPosition is stored, and the pending value is cleared.
		if(ChapterUtils.pendingLastReadInfo != null && chapterTabView != null) {
			chapterTabView.scrollToChapter(getChapterPosition(getLastReadPosition(ChapterUtils.pendingLastReadInfo)));
			ChapterUtils.lastReadPosition = getLastReadPosition(ChapterUtils.pendingLastReadInfo);
			ChapterUtils.pendingLastReadInfo = null;
		}
	}

	@Override
	public void onTabSelected(int selectedTabPosition) {
		// Marks the tab as selected, runs the same update as a resume, then records the screen
		// view.
		tabSelected = true;
		onResumeUpdate();
		AnalyticsConfig.action.trackScreen("top");
	}

	@Override
	public void onPause() {
		if (topBannerView != null) {
			topBannerView.setChangeBannerState(false);
		}
	}

	@Override
	public void preload() {
	}

	/**
	 * Parses the top screen content; with a null argument it is downloaded, otherwise the given cached XML is used.
	 *
	 * @param xml
	 */
	public void loadContent(String xml) {
		// Only one parse runs at a time; a second call while loading is ignored, not queued.
		if (loading) {
			return;
		}
		loading = true;

		// Reset first so a fresh fetch is never marked as cached.
		isCachedData = false;
		ByteArrayInputStream inputStream = null;
		if (xml != null) {
			try {
				inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			} catch(UnsupportedEncodingException e) {
				return;
			}
			isCachedData = true;
			context.getApplicationContext().getSharedPreferences("pref_store_top_view", Context.MODE_PRIVATE).getInt("key_adlist_count", -1);
		}

		StoreTopContentXmlParser parser = new StoreTopContentXmlParser(context.getApplicationContext(), inputStream);
		parser.setListener(xmlParserListener);
		// Runs on the thread pool rather than the serial AsyncTask executor, so it does not wait
		// behind other tasks.
		parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * @param lastReadContentInfo
	 * @return position of the last read content
	 */
	public final int getLastReadPosition(LastReadContentInfo lastReadContentInfo) {
		// Maps a last-read work and content ID to a position in workItems, with the hen list
		// chosen by isChapterTabVisible.
		return ChapterDataUtil.findProductPosition(workItems, lastReadContentInfo.getWorkId(), lastReadContentInfo.getContentId(), isChapterTabVisible());
	}

	/**
	 * @param position
	 */
	public void updateChapterTab(int position) {
		// Recounts hens for the bar's current color mode; chapterBar must be set, as it is after
		// buildView.
		chapterCount = ChapterDataUtil.countHens(workItems, chapterBar.isMonoColor());

		if(chapterTabView != null) {
			chapterTabView.setChapterTabAdapter(workItems, chapterBar.isMonoColor(), position);
		}
	}

	/**
	 * @param selectedPosition
	 */
	public final int getChapterPosition(int selectedPosition) {
		// Converts a hen position into the index of the group that contains it, for scrolling the
		// chapter tab.
		return ChapterDataUtil.findGroupIndex(workItems, selectedPosition, isChapterTabVisible());
	}

	// Builds the screen from the parsed sections
	private void applySections() {
		// Teardown runs before the rebuild: the loading cache is cleared, the old banner released,
		// bitmaps recycled, child views removed and effect sets dropped.
		LoadingDataServer.getInstance(StoreTopView.this.getContext()).clearCache();
		Context context = this.context;
		if (sectionItems != null) {
			String[] sectionItemNames = getResources().getStringArray(R.array.section_type);
			String[] sectionItemSubNames = getResources().getStringArray(R.array.section_sub_type);

			if (this.topBannerView != null) {
				this.topBannerView.release();
				this.topBannerView = null;
			}

			recycleImageViews();

			contentLayout.removeAllViews();

			effectViewSets.clear();
			VuforiaUtils.vuforiaDataGroups = null;

			boolean adstirShowFlag = false;
			boolean fivesShowFlag = false;

			for (SectionItem section: sectionItems) {
				// Each section is matched by its title against section_type entries 0 to 7, and
				// for title entry 1 also by link URL against section_sub_type entries 1 to 5.
				// Sections that match none are skipped. Views are added in section order.
				if (section.getTitle().equals(sectionItemNames[0])) { // TOP Banner

					this.topBannerView = new TopBannerView(context, StoreTopView.this);

					View topBannerView = this.topBannerView.buildBanner(section);
					this.contentLayout.addView(topBannerView);

				} else if (section.getTitle().equals(sectionItemNames[1])) { // TOP Menu

					if (section.getLinkUrl().equals(sectionItemSubNames[1])) {

						BottomMenuView menuView= new BottomMenuView(context, StoreTopView.this);
						View topmenuView = menuView.createView(section);
						this.contentLayout.addView(topmenuView);

					} else if (section.getLinkUrl().equals(sectionItemSubNames[2])) {

						BannerView bannerView = new BannerView(context, StoreTopView.this);
						View topAuthorBannerView = bannerView.createView(section);
						this.contentLayout.addView(topAuthorBannerView);

					} else if (section.getLinkUrl().equals(sectionItemSubNames[3])) {

						// The minigame stays off while the content came from the cache.
						chapterBar.setMinigameEnabled(!isCachedData);
						this.contentLayout.addView(chapterBar);

						// Ad type: the description flag takes priority over the title flag, and
						// with neither flag there are no ads.
						if (section.isShowDescription()) {
							chapterBar.setTypeAds(EpisodeListAdapter.TypeAds.FIVEADS);
						} else if (section.isShowTitle()) {
							chapterBar.setTypeAds(EpisodeListAdapter.TypeAds.ADSTIR);
						} else {
							chapterBar.setTypeAds(EpisodeListAdapter.TypeAds.NONE);
						}
						workItems = section.getWorks();

						if(chapterTabView != null) {
							// On the first build, topOfPage is true and the chapter tab starts at
							// index 0; later builds start at the current hen.
							chapterIndex = 0;
							if(!topOfPage) {
								HenItem currentHen = ChapterUtils.currentHenItem;
								int henIndex = 0;
								if (currentHen != null) {
									String workId = currentHen.getWorkId();
									String henId = currentHen.getHenId();
									boolean monoColor = chapterBar.isMonoColor();
									// 1-based position of the current hen across all works, 0 if not found
									int henPosition = 0;
									// Example: work A has 3 hens and work B has 4, and the current
									// hen is B's second. A adds 3, then B's loop counts 4 and 5,
									// so henPosition is 5 and henIndex is 4. A hen that is not
									// found leaves the index at 0.
									if (workItems != null) {
										int count = 0;
										search:
										for (WorkItem workItem : workItems) {
											if (workItem.getWorkId().equals(workId)) {
												for (HenItem hen : workItem.getHens(monoColor)) {
													count++;
													if (henId.equals(hen.getHenId())) {
														henPosition = count;
														break search;
													}
												}
											} else {
												count += workItem.getHens(monoColor).size();
											}
										}
									}
									henIndex = (henPosition > 0) ? henPosition - 1 : 0;
								}
								chapterIndex = henIndex;
							}
							chapterTabView.setChapterTabAdapter(workItems, chapterBar.isMonoColor(), chapterIndex);
						}

					} else if (section.getLinkUrl().equals(sectionItemSubNames[4])) {

						// Relies on the chapter list section coming earlier in the list, since
						// this reads the workItems and chapterIndex that section set.
						List<WorkItem> workItems = this.workItems;
						if(workItems != null) {
							chapterCount = ChapterDataUtil.countHens(workItems, chapterBar.isMonoColor());
							// With zero hens the pager is skipped, which also avoids dividing by
							// chapterCount below.
							if( 0 == chapterCount){
								continue;
							}
							// Both keyword lists are rebuilt from scratch: work keys of the true
							// variant go into keywords and those of the false variant into
							// blockedKeywords, and updateChapterBarState later picks one list.
							SLIM_CONFIG.keywords.clear();
							SLIM_CONFIG.blockedKeywords.clear();
							for (WorkItem workItem : workItems) {
								if (workItem.hasContents(true)) {
									SLIM_CONFIG.keywords.add(workItem.getWorkKey(true));
								}
								if (workItem.hasContents(false)) {
									SLIM_CONFIG.blockedKeywords.add(workItem.getWorkKey(false));
								}
							}
							// The pager starts in the middle of a large virtual page range so it can be swiped both ways
							if (chapterViewPager.getAdapter() == null) {
								ChapterAdapter adapter = new ChapterAdapter(((AppCompatActivity) this.getContext()).getSupportFragmentManager(), chapterBar, appBarLayout, this);
								adapter.setWorkItems(workItems);
								chapterViewPager.setAdapter(adapter);
								chapterViewPager.setVisibility(View.VISIBLE);
								// Example: chapterCount 7 and chapterIndex 2 give 357142 * 7 + 2 =
								// 2499996, a page whose index mod 7 is 2.
								chapterViewPager.setCurrentItem((2500000 / chapterCount) * chapterCount + chapterIndex, false);
								chapterViewPager.setOffscreenPageLimit(1);
								chapterTabView.setViewPager(chapterViewPager);
							} else {
								((ChapterAdapter) chapterViewPager.getAdapter()).setWorkItems(workItems);
								// An existing adapter is reused; only its works and the current
								// page change.
								chapterViewPager.setCurrentItem((2500000 / chapterCount) * chapterCount + chapterIndex, false);
							}
						}

					} else if (section.getLinkUrl().equals(sectionItemSubNames[5])) {

						// The meter is created once and added again on each rebuild.
						if(chakraMeterView == null) {
							chakraMeterView = new ChakraMeterView(getContext());
						}
						this.contentLayout.addView(chakraMeterView);
					}

				} else if (section.getTitle().equals(sectionItemNames[2])) {// author Section

					BannerView bannerView = new BannerView(context, StoreTopView.this);
					View section2View = bannerView.createView(section);
					this.contentLayout.addView(section2View);

				} else if (section.getTitle().equals(sectionItemNames[3])) {// Daily Episode Section

					this.dailyEpisodeGridView = new DailyEpisodeGridView(context, StoreTopView.this, databaseManager, purchaseContentsManager, syncManager, fileManager, downloadServiceManager, downloadManager);

					View section3View = dailyEpisodeGridView.bindSection(section);
					this.contentLayout.addView(section3View);

					this.adAvailable = (purchaseContentsManager.getActiveSubscription() != null);
					if(dailyContentsList != null) {
						dailyEpisodeGridView.setItems(dailyContentsList);
					}
				} else if (section.getTitle().equals(sectionItemNames[4])) {// Special Section

					ScrollBannerView scrollBannerView = new ScrollBannerView(getContext());
					scrollBannerView.bindSection(section, true);

					this.contentLayout.addView(scrollBannerView);

				} else if (section.getTitle().equals(sectionItemNames[5])) { // VuforiaBanner Section

					// Each content item gives a download URL, a version from its label and a path
					// from its badge. An item with a non-numeric label, an invalid URL or an empty
					// path is logged and skipped, and the remaining items are still added.
					List<ContentItem> contents = section.getContents();
					for (ContentItem item: contents) {
						try {
							String url = item.getLinkUrl();
							int version = Integer.parseInt(item.getLabel());
							String path = item.getBadge();

							if(VuforiaUtils.isValidDownloadUrl(url) && (path != null) && !path.isEmpty()) {
								VuforiaUtils.addVuforiaData(path, new VuforiaData(path, url, version));
							} else {
								Log.w("PUBLIS", "StoreTopView: Invalid Vuforia URL.");
							}
						} catch (NumberFormatException e) {
							Log.w("PUBLIS", "StoreTopView: Invalid URL version.");
						}
					}

				} else if (section.getTitle().equals(sectionItemNames[6])) {// Adstir reward section
					// The flags record which reward sections appeared, so that the missing ones
					// are applied with null after the loop.
					applyAdstirReward(section);
					adstirShowFlag = true;

				} else if (section.getTitle().equals(sectionItemNames[7])) {// Fives reward section
					applyFivesReward(section);
					fivesShowFlag = true;
				}
			}
			if(!adstirShowFlag) {
				applyAdstirReward(null);
			}
			if(!fivesShowFlag) {
				applyFivesReward(null);
			}

			rootLayout.setVisibility(VISIBLE);

			// Scroll the chapter tab to the last read chapter after the first layout
			this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so it runs once, after the next layout pass; only the first
					// run after the screen opens clears topOfPage and scrolls the chapter tab.
					StoreTopView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					if(!topOfPage) {
						return;
					}
					topOfPage = false;
					updateChapterBarState();
				}
			});
		}

		// Posted after the new views are added, so a pull-to-refresh ends once the content is in
		// place.
		if (this.pendingRunnable != null) {
			uiHandler.post(pendingRunnable);
			this.pendingRunnable = null;
		}
		this.loading = false;

		// A reload begun by refreshIfStale or by the cached fallback also refetches the daily
		// episode items.
		if (reloadPending) {
			if (mainActivity != null) {
				mainActivity.setGetDailyEpisodeItemListener(dailyEpisodeListener);
				if (isCachedData) {
					mainActivity.loadDailyEpisodeItems();
				} else {
					mainActivity.loadDailyEpisodeItems();
				}

			}
		}
		reloadPending = false;
	}

	public final int computeScrollY(boolean down) {
		// Returns 0 when down is true and -headerOffset otherwise, and sends the same value as the
		// message's arg1 (read by the host's handler) when a handler is set.
		int y = (down) ? 0 : -headerOffset;

		Message m = Message.obtain();
		m.arg1 = y;
		if (this.handler != null) {
			this.handler.sendMessage(m);
		}

		return y;
	}

	// Shows or hides the header depending on the scroll direction
	public final void onScrollChanged(int oldY, int y) {

		// Equal positions carry no direction and are ignored.
		if(oldY == y){
			return;
		}

		int scrollDelta = oldY - y;
		// The direction starts from the y change and is replaced below by the change in visible
		// bottom once a previous bottom has been recorded.
		boolean scrollingDown = (oldY > y);

		int scrollViewBottom = 0;
		int scrollLayoutBottom;
		if(this.contentLayout != null && this.scrollView != null){
			scrollLayoutBottom = this.contentLayout.getHeight() - headerOffset;

			Rect rt = new Rect();
			this.scrollView.getLocalVisibleRect(rt);
			// The visible bottom gets a 60-pixel margin before it is compared with the content's
			// bottom.
			scrollViewBottom = rt.bottom + 60;

			if (this.lastVisibleBottom != -1) {
				if (scrollViewBottom != this.lastVisibleBottom) {
					scrollingDown = (scrollViewBottom < this.lastVisibleBottom);
				}
			}
			this.lastVisibleBottom = scrollViewBottom;
		} else {
			scrollLayoutBottom = -1;
		}

		// Example: oldY 500 and y 420 give a delta of 80, moving down; if the last message was
		// -headerOffset and the bottom is not reached, computeScrollY(true) sends 0. The other
		// direction sends -headerOffset when the visible bottom is past the content bottom, or
		// when the last message differs and y grew by at least 60.
		if (scrollingDown) {
			if (this.lastScrollMessage == 0 || scrollDelta < 60
					|| (scrollLayoutBottom != -1 && scrollViewBottom >= scrollLayoutBottom)) {
				return;
			}
		} else if (scrollViewBottom <= scrollLayoutBottom
				&& (this.lastScrollMessage == -headerOffset || scrollDelta > -60)) {
			return;
		}

		lastScrollMessage = computeScrollY(scrollingDown);
	}

	/**
	 * One-way switch: once the stored flag is ON, it stays ON. A null section or a loop count of 0
	 * sets ON, a missing launch count sets OFF, and otherwise the flag is ON once launches reach
	 * the loop count. Example: a loop count of 5 with a stored count of 3 gives OFF; 5 or more
	 * gives ON.
	 */
	public final void applyFivesReward(SectionItem section) {
		String isRewardedString = databaseManager.getPreference("key_ca_reward_on");

		if (isRewardedString != null && isRewardedString.equals("ON")) {
			return;
		}

		if ((section == null) || (section.getLoopCount() == 0)) {
			databaseManager.putPreference("key_ca_reward_on", "ON");
			return;
		}

		String appLaunchCount = databaseManager.getPreference("key_app_launch_count");
		if (appLaunchCount == null || appLaunchCount.isEmpty()) {
			databaseManager.putPreference("key_ca_reward_on", "OFF");
			return;
		}

		if (Integer.parseInt(appLaunchCount) >= section.getLoopCount()) {
			databaseManager.putPreference("key_ca_reward_on", "ON");
		} else {
			databaseManager.putPreference("key_ca_reward_on", "OFF");
		}
	}

	/**
	 * Same rules as the method above, kept under its own preference key.
	 */
	public final void applyAdstirReward(SectionItem section) {
		String isRewardedString = databaseManager.getPreference("key_adstir_reward_on");

		if (isRewardedString != null && isRewardedString.equals("ON")) {
			return;
		}

		if ((section == null) || (section.getLoopCount() == 0)) {
			databaseManager.putPreference("key_adstir_reward_on", "ON");
			return;
		}

		String appLaunchCount = databaseManager.getPreference("key_app_launch_count");
		if (appLaunchCount == null || appLaunchCount.isEmpty()) {
			databaseManager.putPreference("key_adstir_reward_on", "OFF");
			return;
		}

		if (Integer.parseInt(appLaunchCount) >= section.getLoopCount()) {
			databaseManager.putPreference("key_adstir_reward_on", "ON");
		} else {
			databaseManager.putPreference("key_adstir_reward_on", "OFF");
		}
	}

	private void showToast(String err) {
		Toast.makeText(this.context.getApplicationContext(), err, Toast.LENGTH_SHORT).show();
	}

	// Scrolls the chapter tab to the last read chapter
	private void updateChapterBarState() {
		// If any content has been read, the last read item among the keyword list chosen by
		// isChapterTabVisible decides the chapter. If none has been read, a saved position above 0
		// is used. chapterTabView must be set.
		if (databaseManager != null) {
			List<?> idList = databaseManager.getAlreadyReadContentIds();
			if (idList != null && idList.size() > 0) {
				List<?> types = isChapterTabVisible() ? SLIM_CONFIG.keywords : SLIM_CONFIG.blockedKeywords;
				LastReadContentInfo lastReadInfo = databaseManager.getLastReadContentsByIds(types.toArray(new String[0]), 0);
				if (lastReadInfo != null) {
					ChapterUtils.lastReadPosition = getLastReadPosition(lastReadInfo);
					chapterTabView.scrollToChapter(getChapterPosition(ChapterUtils.lastReadPosition));
				}
			} else {
				int savedPosition = ChapterUtils.lastReadPosition;
				if (savedPosition > 0) {
					ChapterUtils.lastReadPosition = savedPosition;
					chapterTabView.scrollToChapter(getChapterPosition(savedPosition));
				}
			}
		}
	}
}
