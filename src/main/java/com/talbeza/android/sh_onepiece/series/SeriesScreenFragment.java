package com.talbeza.android.sh_onepiece.series;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.common.connect.WorksInfoConnect;
import com.talbeza.android.sh_onepiece.episode.SeriesSelectFragment;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.util.ScreenUtils;
import com.google.common.base.Strings;

/**
 * This fragment shows detailed information for a single series.
 * It has tabs to switch between episode and volume information.
 */
public class SeriesScreenFragment extends Fragment {
    /**
     * Tags under which the tab fragments are added to or replaced in episode_and_volume_container.
     */
    public static final String episodeFragmentTag = SeriesSelectFragment.class.getSimpleName();
    public static final String volumeFragmentTag = SeriesVolumeFragment.class.getSimpleName();
    /** work ids whose header image keeps its own layout size. */
    public static final String[] specialWorkIds = new String[]{
            "NARUTO_V2_COLOR",
            "NARUTO_V2_MONO",
            "MAINICHI_TORATOOOKAMI_COLOR",
            "MAINICHI_TORATOOOKAMI_MONO",
            "MAINICHI_CATSTREET_COLOR",
            "MAINICHI_CATSTREET_MONO",
            "MAINICHI_MATSURISPECIAL_COLOR",
            "MAINICHI_MATSURISPECIAL_MONO",
            "MAINICHI_HANAYORIDANGO_COLOR",
            "MAINICHI_HANAYORIDANGO_MONO",
        };
    /** root view to contain all views */
    public View rootView = null;
    /** ImageView which shows the title image of this series. */
    public ImageView headerImage = null;
    /** User interaction reject layout */
    public View whiteOverlay = null;
    /** is one of specialWorkIds */
    public boolean specialWork = false;
    /** main scroll view */
    public CustomScrollView scrollView;
    /** fragment showing episodes of this series. */
    public SeriesEpisodeFragment episodeFragment = null;
    /** fragment showing volumes of this series. */
    public SeriesVolumeFragment volumeFragment = null;
    /** work id of this series. */
    public String workId;
    /** whether this fragment's activity is about to finish. */
    public boolean finishing = false;
    /** MGDatabaseManager */
    public MGDatabaseManager databaseManager;
    /** episodeList tab button */
    public Button episodeListButton;
    /** volumeList tab button */
    public Button volumeListButton;
    /** Y scroll position at the last refresh of the tab content */
    public int scrollY = 0;
    /** share button for share app store url */
    public Button shareButton;
    /** share message */
    public String shareMessage;
    /**
     * This is not a plain ascending flag. bindWorkData stores the negation of the work's
     * episode-order flag here and passes it to episodeFragment.setDescending.
     */
    public boolean sortAscending = true;
    /** shows the layout to continue reading. */
    public LinearLayout continueLayout;
    /** tab state last seen when scrolled to bottom */
    public boolean episodeTabSelected = true;

    /** whether the episode tab is shown */
    public boolean episodeTabPushed = false;

    /** share button judgment to open Intent */
    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareDialog();
        }

        /** show dialog to choice sns */
        private void showShareDialog() {
            String shareUrl = getString(R.string.share_app_store_url);
            String shareText = shareMessage;
            // The store url always ends the text. It stands alone when there is no message, and
            // otherwise follows the message on a new line, e.g. "message\nurl".
            if (Strings.isNullOrEmpty(shareText)) {
                // if no shareMessage. use shareUrl.
                shareText = shareUrl;
            } else {
                // set share
                shareText += "\n" + shareUrl;
            }
            // Only a BitmapDrawable header yields an image. Otherwise, for example before the
            // title image has loaded, null is passed and the dialog still opens.
            Bitmap shareImage = null;
            Drawable headerDrawable = headerImage.getDrawable();
            if (headerDrawable != null && headerDrawable instanceof BitmapDrawable) {
                shareImage = ((BitmapDrawable) headerDrawable).getBitmap();
            }
            SeriesScreenFragment.showShareDialog(SeriesScreenFragment.this, shareText, shareUrl, shareImage);
        }
    };

    /*
     * Removes this fragment and finishes the activity
     * when the activity is not ready.
     */
    @Override
    public void onAttach(Activity activity) {
        // The activity's own setup must be finished before this fragment can work. If it is not,
        // the fragment removes itself, finishes the activity and sets finishing, so
        // onActivityCreated and onCreateView do nothing.
        super.onAttach(activity);
        // check if this acitivty is already created.
        if (!((SeriesScreenActivity) getActivity()).isCreated()) {
            getFragmentManager().beginTransaction().remove(this).commit();
            getActivity().finish();
            finishing = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // this fragment was already removed in onAttach
        if (finishing) {
            return;
        }

        // databaseManager is set only here, so getLastReadContentInfo and updateContinueState must
        // not run before onActivityCreated.
        databaseManager = ((SeriesScreenActivity)getActivity()).getDatabaseManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (finishing) {
            // A null view is returned because the fragment is already being removed.
            return null;
        }

        final Bundle arguments = getArguments();
        // Precondition: the arguments carry a non-null KEY_WORK_ID_TOKEN, since equals is called
        // on it below. Matching against specialWorkIds is exact and case-sensitive.
        workId = arguments.getString("KEY_WORK_ID_TOKEN");
        // judge if the series is one of specialWorkIds.
        for (String specialId : specialWorkIds) {
            if (workId.equals(specialId)) {
                specialWork = true;
                break;
            }
        }
        // Both tab fragments receive this screen's arguments, so they start from the same work id
        // and flags.
        episodeFragment = new SeriesEpisodeFragment();
        volumeFragment = new SeriesVolumeFragment();
        episodeFragment.setArguments(arguments);
        volumeFragment.setArguments(arguments);

        rootView = inflater.inflate(R.layout.series_screen, container, false);
        headerImage = (ImageView) rootView.findViewById(R.id.image);
        scrollView = (CustomScrollView)rootView.findViewById(R.id.base_scroll_view);

        // whiteOverlay consumes all touches until it is hidden
        whiteOverlay = rootView.findViewById(R.id.series_screen_white);
        // Returning true swallows every touch until hideWhiteOverlay runs. That happens only on a
        // successful reply, so after a connection error the overlay stays and the screen keeps
        // rejecting touches.
        whiteOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        scrollView.setScrollToBottomListener(new CustomScrollView.ScrollToBottomListener() {
            @Override
            public void onScrollToBottom(CustomScrollView view) {
                // if working fragment is switched, only remember the new state.
                boolean shouldShowEpisode = episodeListButton.isEnabled();
                // This parses as (!selected) == shouldShowEpisode, which is true when the stored
                // state differs from the current one. The first bottom reach after a tab switch
                // only records the new state and loads nothing.
                if (!getEpisodeTabSelected(SeriesScreenFragment.this) == shouldShowEpisode) {
                    setEpisodeTabSelected(SeriesScreenFragment.this, shouldShowEpisode);
                    return;
                }
                // An enabled episodeListButton means the volume tab is on screen, so the volume
                // list loads its next page; otherwise the episode list loads more.
                if (shouldShowEpisode) {
                    volumeFragment.loadNextPage();
                } else {
                    episodeFragment.loadMoreEpisodes();
                }
            }
        });

        // This must come after rootView is inflated, because the listener looks up the footer from
        // it in its constructor.
        scrollView.setScrollListener(new SeriesScreenFragment$FooterScrollListener(this));

        // This picks the default tab: true opens the episode list, false the volume list.
        episodeTabPushed = arguments.getBoolean("KEY_IS_PUSHED_EPISODE_TAB");

        WorksInfoConnect worksInfoConnect = new WorksInfoConnect();
        worksInfoConnect.requestGetWorkData(workId, new WorksInfoConnect.GetWorkDataListener() {
            @Override
            public void onSuccess(final int transactionId, final WorksInfo.WorkData workData) {
                // The reply can arrive after the user has left the screen, and views must not be
                // touched then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (null == workData) {
                    // no work data. Connection error.
                    hideProgressBar(SeriesScreenFragment.this);
                    showConnectError(SeriesScreenFragment.this);
                    return;
                }

                // Set layout up.
                bindWorkDataOf(SeriesScreenFragment.this, workData);

                // tracking
                AnalyticsConfig.action.sendScreenView("series",
                        "[" + getWorkId(SeriesScreenFragment.this) + "]" + workData.getTitle(), null);

                // The first tab fragment is added here. Later tab switches go through
                // showTabFragment, which replaces it.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // judge which tab is selected by pushingFragment.
                episodeListButton.setEnabled(false);
                // episodeListButton was just disabled, which marks the episode tab as selected.
                // For the volume default, switchTabs flips both buttons so the volume button
                // becomes the disabled one. The buttons must match the fragment added here,
                // because every handler reads the current tab from them.
                if (getEpisodeTabPushed(SeriesScreenFragment.this)) {
                    // if episodeTab is pushed, the default layout shows episodeList.
                    transaction.add(R.id.episode_and_volume_container , episodeFragment, episodeFragmentTag);
                } else {
                    // if does not set, the default layout shows volumeList.
                    switchTabs(SeriesScreenFragment.this);
                    refreshSortIcon(SeriesScreenFragment.this);
                    transaction.add(R.id.episode_and_volume_container , volumeFragment, volumeFragmentTag);
                }
                transaction.commitAllowingStateLoss();

                // hide progressbar
                hideProgressBar(SeriesScreenFragment.this);
                // enable user interaction
                hideWhiteOverlay(SeriesScreenFragment.this);
            }

            // Only the progress bar is hidden and the error text shown. The white overlay is not
            // removed here.
            @Override
            public void onFailure(final WorksInfoConnect.WorksInfoConnectResult result, final int transactionId) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // failed to connect server. Connection error.
                hideProgressBar(SeriesScreenFragment.this);
                showConnectError(SeriesScreenFragment.this);
            }
        });

        episodeListButton = (Button)rootView.findViewById(R.id.episode_list);
        volumeListButton  = (Button)rootView.findViewById(R.id.volume_list);
        shareButton = (Button)rootView.findViewById(R.id.series_share);

        // Only the enabled button can be clicked. So this runs only while the volume tab is shown,
        // and switchTabs always flips to the episode tab.
        episodeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pushed flag is set before switchTabs and the refreshes because
                // updateContinueState reads it.
                setEpisodeTabPushed(SeriesScreenFragment.this, true);
                switchTabs(SeriesScreenFragment.this);
                // change continue layout's color based on the lastReadContent
                refreshContinueState(SeriesScreenFragment.this);
                // change sort icon based on current sortOrder
                refreshSortIcon(SeriesScreenFragment.this);
                // change arguments so that the position is not defined.
                Bundle args = getEpisodeFragment(SeriesScreenFragment.this).getArguments();
                args.putInt("KEY_FOCUSED_EPISODE", -1);
                getEpisodeFragment(SeriesScreenFragment.this).setArguments(args);
                // switch fragments.
                showTabFragment(SeriesScreenFragment.this, getEpisodeFragment(SeriesScreenFragment.this),
                        episodeFragmentTag);
            }
        });
        volumeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting pushed to false makes updateContinueState grey out the continue layout
                // on the volume tab.
                setEpisodeTabPushed(SeriesScreenFragment.this, false);
                switchTabs(SeriesScreenFragment.this);
                refreshContinueState(SeriesScreenFragment.this);
                refreshSortIcon(SeriesScreenFragment.this);
                // Unlike the episode tab, the volume fragment's arguments are left unchanged.
                showTabFragment(SeriesScreenFragment.this, getVolumeFragment(SeriesScreenFragment.this),
                        volumeFragmentTag);
            }
        });

        ImageButton back = (ImageButton) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exit from this screen by back button
                getActivity().onBackPressed();
            }
        });

        // if click on 'sort_contents' layout, toggle order.
        LinearLayout sort = (LinearLayout) rootView.findViewById(R.id.sort_contents);
        // An enabled episodeListButton means the volume tab is shown, so the volume order flips.
        // refreshSortIcon must follow the toggle so the icon reads the new order.
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switch going method based on selected tab.
                if (episodeListButton.isEnabled()) {
                    getVolumeFragment(SeriesScreenFragment.this).toggleSortOrder();
                    refreshSortIcon(SeriesScreenFragment.this);
                } else {
                    getEpisodeFragment(SeriesScreenFragment.this).toggleOrder();
                    refreshSortIcon(SeriesScreenFragment.this);
                }
            }
        });

        // if click on 'from_beginning' layout, start viewer.
        LinearLayout fromBeginning = (LinearLayout)rootView.findViewById(R.id.from_beginning);
        fromBeginning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (episodeListButton.isEnabled()) {
                    getVolumeFragment(SeriesScreenFragment.this).startViewerFromBeginning3();
                } else {
                    getEpisodeFragment(SeriesScreenFragment.this).startViewerFromBeginning2();
                }
            }
        });

        // if click on 'from_continue' layout, start viewer from the last read content.
        continueLayout = (LinearLayout)rootView.findViewById(R.id.from_continue);
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is read here for choosing the viewer. getLastReadContentInfo picks its
                // content kind from the same buttons.
                boolean episodeTabEnabled = episodeListButton.isEnabled();
                LastReadContentInfo lastReadContentInfo = loadLastReadContentInfo(SeriesScreenFragment.this);
                // With no last-read entry the layout is disabled, so further taps are ignored
                // until updateContinueState enables it again.
                if (lastReadContentInfo == null) {
                    Log.e("PUBLIS", "SeriesScreenFragment:: LastReadContentInfo is null.");
                    getContinueLayout(SeriesScreenFragment.this).setEnabled(false);
                    return;
                }
                if (episodeTabEnabled) {
                    getVolumeFragment(SeriesScreenFragment.this).startViewerFromContinuation2(lastReadContentInfo);
                } else {
                    getEpisodeFragment(SeriesScreenFragment.this).startViewerFromLastRead(lastReadContentInfo);
                }
            }
        });

        // if click on 'share' button, open share menu.
        shareButton.setOnClickListener(shareClickListener);

        return rootView;
    }

    /**
     * Recycles the header bitmap and drops the tab fragments.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // headerImage is still null if onCreateView returned early.
        if (null != headerImage) {
            // The tag is set by LoadSeriesImageTask. Clearing it after recycling keeps a later
            // pass from recycling the same bitmap twice.
            Bitmap bm = (Bitmap) headerImage.getTag(R.id.hadanan_image_data);
            if (null != bm) {
                bm.recycle();
                headerImage.setTag(R.id.hadanan_image_data, null);
            }
            // The drawable is dropped so the view no longer points at the recycled bitmap.
            headerImage.setImageDrawable(null);
        }
        // set null.
        episodeFragment = null;
        volumeFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The continue state is refreshed on every resume from the database, so an entry written
        // while paused is picked up.
        updateContinueState();
    }

    /** returns workId of the fragment. */
    public static String getWorkId(SeriesScreenFragment fragment) {
        return fragment.workId;
    }

    /** returns episodeListButton. */
    public static Button getEpisodeListButton(SeriesScreenFragment fragment) {
        return fragment.episodeListButton;
    }

    public static boolean getEpisodeTabSelected(SeriesScreenFragment fragment) {
        return fragment.episodeTabSelected;
    }

    public static boolean setEpisodeTabSelected(SeriesScreenFragment fragment, boolean f) {
        return fragment.episodeTabSelected = f;
    }

    public static boolean getEpisodeTabPushed(SeriesScreenFragment fragment) {
        return fragment.episodeTabPushed;
    }

    public static boolean setEpisodeTabPushed(SeriesScreenFragment fragment, boolean f) {
        return fragment.episodeTabPushed = f;
    }

    public static int setScrollY(SeriesScreenFragment fragment, int scrollY) {
        return fragment.scrollY = scrollY;
    }

    public static int getScrollY(SeriesScreenFragment fragment) {
        return fragment.scrollY;
    }

    /** returns episodeFragment. */
    public static SeriesEpisodeFragment getEpisodeFragment(SeriesScreenFragment fragment) {
        return fragment.episodeFragment;
    }

    /** returns volumeFragment. */
    public static SeriesVolumeFragment getVolumeFragment(SeriesScreenFragment fragment) {
        return fragment.volumeFragment;
    }

    /** hides whiteOverlay to enable user interaction. */
    public static void hideWhiteOverlay(SeriesScreenFragment fragment) {
        fragment.whiteOverlay.setVisibility(View.GONE);
    }

    /**
     * switch tab buttons.
     * Indicate which button is pushed based on current state of whether episodeList is shown.
     */
    public static void switchTabs(SeriesScreenFragment fragment) {
        // The selected tab's button is the disabled one, with white text; the other stays enabled
        // in the border color. So an enabled episodeListButton means the volume tab is on screen,
        // which every handler here relies on.
        if (fragment.episodeListButton.isEnabled()) {
            fragment.episodeListButton.setTextColor(fragment.getResources().getColor(R.color.white));
            fragment.episodeListButton.setEnabled(false);
            fragment.volumeListButton.setTextColor(
                    fragment.getResources().getColor(R.color.naruto_store_detail_border_color));
            fragment.volumeListButton.setEnabled(true);
        } else {
            fragment.episodeListButton.setTextColor(
                    fragment.getResources().getColor(R.color.naruto_store_detail_border_color));
            fragment.episodeListButton.setEnabled(true);
            fragment.volumeListButton.setTextColor(fragment.getResources().getColor(R.color.white));
            fragment.volumeListButton.setEnabled(false);
        }
        // reset the scroll position used for refreshing the tab content.
        fragment.scrollY = 0;
    }

    /**
     * progressBar is not shown.
     */
    public static void hideProgressBar(SeriesScreenFragment fragment) {
        // rootView must already be set, so this works only after onCreateView.
        ProgressBar progressBar = (ProgressBar)fragment.rootView.findViewById(R.id.series_screen_progressbar);
        // SRC_ATOP recolors only the drawable's non-transparent pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(
                fragment.getResources().getColor(R.color.dialog_color), PorterDuff.Mode.SRC_ATOP);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Connection error message is shown.
     */
    public static void showConnectError(SeriesScreenFragment fragment) {
        TextView errorText = (TextView)fragment.rootView.findViewById(R.id.series_screen_error);
        errorText.setText(R.string.connect_error_msg);
        errorText.setVisibility(View.VISIBLE);
    }

    /** Show fragment. */
    public static void showTabFragment(SeriesScreenFragment fragment, Fragment tabFragment, String tag) {
        // replace swaps out whichever tab fragment is in the container. The same fragment instance
        // can be shown again later under its tag.
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.replace(R.id.episode_and_volume_container, tabFragment, tag);
        transaction.commit();
    }

    /** Uses LoadImageTask to load work's title image. */
    private class LoadSeriesImageTask extends LoadImageTask {
        public ImageView imageView;
        public int targetWidth;
        public LoadSeriesImageTask(final ImageView targetImageView, final int targetWidth) {
            super(targetImageView, null, null);
            this.imageView = targetImageView;
            this.targetWidth = targetWidth;
        }

        @Override
        public void onPostExecute(Bitmap srcBitmap) {
            // A failed load leaves the header untouched and sets no tag, so onDestroyView has
            // nothing to recycle.
            if (null == srcBitmap) {
                return;
            }
            // Special works skip the resize and keep the size from the layout. Their bitmap is
            // still shown and tagged.
            if (!isSpecialWork(SeriesScreenFragment.this)) {
                // scale the ImageView to the target width keeping the image's aspect ratio
                ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
                imageParams.width = this.targetWidth;
                // For example, a 600x200 bitmap at a width of 1080 gives 200*1080/600 = 360.
                // Multiplying before dividing keeps integer precision.
                imageParams.height = srcBitmap.getHeight() * targetWidth / srcBitmap.getWidth();
                imageView.setLayoutParams(imageParams);
            }
            imageView.setImageBitmap(srcBitmap);
            // keep the bitmap to recycle it in onDestroyView
            imageView.setTag(R.id.hadanan_image_data, srcBitmap);
        }
    }

    public static void bindWorkDataOf(SeriesScreenFragment fragment, WorksInfo.WorkData workData) {
        fragment.bindWorkData(workData);
    }

    /** Binds each children views of workData. */
    public final void bindWorkData(final WorksInfo.WorkData workData) {
        // invalid work data
        if (null == workData || null == getActivity()) {
            // Nothing is bound in this case, and the views stay as inflated.
            Log.e("PUBLIS", "SeriesScreenFragment::setLayout() workData is null.");
            return;
        }
        // set title image
        if (null != workData.getTitleImageUrl()) {
            // ImageView uses the full width of the device.
            int fullWidth = ScreenUtils.getScreenWidth(getActivity());
            // The image loads in the background, and the header is filled in later by
            // onPostExecute.
            new LoadSeriesImageTask(headerImage, fullWidth).execute(workData.getTitleImageUrl());
        }

        // set title
        if (null != workData.getTitle()) {
            ((TextView)rootView.findViewById(R.id.episode_and_volume_top_title)).setText(workData.getTitle());
        }
        // set inner texts
        if (null != workData.getDescription()) {
            TextView tv = (TextView)rootView.findViewById(R.id.description);
            String summary = workData.getDescription();
            // remove html tag
            int indexOfTagBegin = summary.indexOf('<');
            // Only the first tag is stripped. Without a '<', indexOf from -1 searches the whole
            // string and the 0 <= check rejects the result. For example, "a<br>b" becomes "ab",
            // while "a<br>b<i>c" becomes "ab<i>c".
            int indexOfTagEnd = summary.indexOf('>', indexOfTagBegin);
            if (0 <= indexOfTagBegin && indexOfTagBegin < indexOfTagEnd) {
                summary = summary.substring(0, indexOfTagBegin) + summary.substring(indexOfTagEnd + 1, summary.length());
            }
            tv.setText(summary);
        }
        // The episode list starts descending when the work's order is not ascending. The volume
        // list always starts ascending. Both must be set before updateSortIcon reads them.
        sortAscending = !workData.isEpisodeOrderAscending();
        episodeFragment.setDescending(sortAscending);
        volumeFragment.setSortDescending(false);
        // update sort icon.
        updateSortIcon();
        String changeWorkId = null;
        // set changeColorIcon
        ImageButton changeColorIcon = (ImageButton)rootView.findViewById(R.id.series_change_color);
        // A color counterpart wins over a monochrome one. With neither, the icon keeps its layout
        // visibility and gets no click listener.
        if (workData.getColorWorkId() != null) {
            changeColorIcon.setVisibility(View.VISIBLE);
            changeColorIcon.setBackground(getResources().getDrawable(R.drawable.naruto_series_change_color));
            changeWorkId = workData.getColorWorkId();
        } else if (workData.getMonochromeWorkId() != null) {
            changeColorIcon.setVisibility(View.VISIBLE);
            changeColorIcon.setBackground(getResources().getDrawable(R.drawable.naruto_series_change_monochrome));
            changeWorkId = workData.getMonochromeWorkId();
        }
        // set action when click on changeColor
        if (null != changeWorkId) {
            final String url = changeWorkId;
            changeColorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove seriesScreenFragment
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // commit only schedules the removal, so getActivity below still returns the
                    // attached activity.
                    transaction.remove(SeriesScreenFragment.this);
                    transaction.commit();

                    // An enabled volume button means the episode tab is shown, so the new screen
                    // opens on the same tab.
                    boolean faceEpisodeList = getVolumeListButton(SeriesScreenFragment.this).isEnabled();
                    // shift to selected series screen
                    ((SeriesScreenActivity) getActivity()).addSeriesFragment(url, faceEpisodeList, -1);
                }
            });
        }
        // save shareMessage for the share dialog.
        shareMessage = workData.getShareMessage();
        // set footer link.
        String linkUrl = workData.getFooterLinkUrl();
        // isEmpty covers both null and "", so past this point linkUrl is non-empty. This return
        // ends bindWorkData, so any step added after the footer setup would be skipped for works
        // without a link.
        if (TextUtils.isEmpty(linkUrl)) {
            WebView footerWebView = (WebView) rootView.findViewById(R.id.footer_view);
            footerWebView.setVisibility(View.GONE);
            return;
        }

        // if not empty, shows footer link at bottom of screen.
        if (null != linkUrl) {
            LinearLayout footerLinkBar = (LinearLayout) rootView.findViewById(R.id.footer);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            ViewGroup.LayoutParams footerLinkBarParam = footerLinkBar.getLayoutParams();
            footerLinkBarParam.width = size.x;
            // height : width = 60 : 360
            footerLinkBarParam.height = size.x * 60 / 360;
            footerLinkBar.setLayoutParams(footerLinkBarParam);
            footerLinkBar.setVisibility(View.VISIBLE);

            final WebView footerWebView = (WebView) rootView.findViewById(R.id.footer_view);
            footerWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only the WebView is hidden; footerLinkBar keeps its size and visibility.
                    footerWebView.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                    // Returning true stops the WebView from navigating, so every link goes to
                    // ExtensionSchemeUtils instead.
                    ExtensionSchemeUtils.handleExtensionScheme(getActivity(), url);
                    return true;
                }
            });
            footerWebView.setOnTouchListener(new View.OnTouchListener() {
                // consume move events
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Move events are consumed so the footer page cannot be scrolled. Down and up
                    // events still reach the WebView, so taps work.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
            WebSettings settings = footerWebView.getSettings();
            // A wide viewport with overview mode zooms the page out to fit the bar's width.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            footerWebView.loadUrl(linkUrl);
        }
    }


    /**
     * Back returned to this screen (a store screen shown over it was closed): the volumes and the
     * continue state are shown again as they are now, since a purchase may have changed them.
     */
    public void onBackKeyPressed() {
        if (finishing || rootView == null) {
            return;
        }
        refreshVolumes();
        updateContinueState();
    }

    /**
     * Notifies the volume fragment when it is added.
     */
    public void refreshVolumes() {
        // volumeFragment is null after onDestroyView, and it is not added until the volume tab is
        // first shown.
        if (volumeFragment != null) {
            if (volumeFragment.isAdded()) {
                volumeFragment.notifyAdapterChanged();
            }
        }
    }

    /**
     * set to scrollView's target position, measured below the header.
     */
    public void scrollToOffset(final int scrollX, final int scrollY) {
        // This is posted so the heights are read after layout; right after inflation they can
        // still be 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int imageHeight = getRootView(SeriesScreenFragment.this).findViewById(R.id.image).getHeight();
                int spaceHeight = getRootView(SeriesScreenFragment.this).findViewById(R.id.header_container).getHeight();
                // The offset is counted from below the header. For example, image 400 + header 100
                // + offset 50 scrolls to 550.
                getScrollView(SeriesScreenFragment.this).scrollTo(scrollX, imageHeight + spaceHeight + scrollY);
            }
        });
    }

    /**
     * returns shareMessage.
     */
    public static String getShareMessage(SeriesScreenFragment fragment) {
        return fragment.shareMessage;
    }

    /**
     * returns headerImage.
     */
    public static ImageView getHeaderImage(SeriesScreenFragment fragment) {
        return fragment.headerImage;
    }

    /**
     * returns volumeListButton.
     */
    public static Button getVolumeListButton(SeriesScreenFragment fragment) {
        return fragment.volumeListButton;
    }

    /**
     * returns continueLayout.
     */
    public static LinearLayout getContinueLayout(SeriesScreenFragment fragment) {
        return fragment.continueLayout;
    }

    /** whether the work is one of specialWorkIds */
    public static boolean isSpecialWork(SeriesScreenFragment fragment) {
        return fragment.specialWork;
    }

    /** returns scrollView. */
    public static CustomScrollView getScrollView(SeriesScreenFragment fragment) {
        return fragment.scrollView;
    }

    /** returns rootView. */
    public static View getRootView(SeriesScreenFragment fragment) {
        return fragment.rootView;
    }

    public static void refreshSortIcon(SeriesScreenFragment fragment) {
        fragment.updateSortIcon();
    }

    /** update icon based on selected tab and current sortOrder */
    public final void updateSortIcon() {
        boolean isDescending;
        // An enabled volume button means the episode tab is shown.
        if (volumeListButton.isEnabled()) {
            // episodeList tab is chosen
            isDescending = episodeFragment.isDescending();
        } else {
            isDescending = volumeFragment.isSortDescending();
        }
        ImageView iconImage = (ImageView)rootView.findViewById(R.id.series_sort);
        // Descending shows the "new" icon and ascending the "old" one.
        int iconDrawableId = isDescending ? R.drawable.naruto_series_sort_new : R.drawable.naruto_series_sort_old;
        iconImage.setImageDrawable(getResources().getDrawable(iconDrawableId));
    }

    public static void refreshContinueState(SeriesScreenFragment fragment) {
        fragment.updateContinueState();
    }

    /** update continueLayout based on selected tab. */
    public final void updateContinueState() {
        // continue is available when the last read content exists and the episode tab is shown.
        boolean showContinue = getLastReadContentInfo() != null && episodeTabPushed;
        ImageView continueImage = (ImageView)rootView.findViewById(R.id.continuation_image);
        TextView continueText = (TextView)rootView.findViewById(R.id.continuation_text);
        // Continue is greyed rather than hidden: the image drops to half alpha (128 of 255), the
        // text turns silver, and the layout is disabled so it ignores taps.
        if (showContinue) {
            continueImage.setImageAlpha(255);
            continueText.setTextColor(getResources().getColor(R.color.naruto_store_detail_button_text_color));
        } else {
            continueImage.setImageAlpha(128);
            continueText.setTextColor(getResources().getColor(R.color.silver_gray));
        }
        continueLayout.setEnabled(showContinue);
    }

    public static LastReadContentInfo loadLastReadContentInfo(SeriesScreenFragment fragment) {
        return fragment.getLastReadContentInfo();
    }

    /** Get lastReadContentInfo information from DB */
    public final LastReadContentInfo getLastReadContentInfo() {
        // switch getting data from DB based on whether episodeList or volumeList is chosen.
        int contentKind = volumeListButton.isEnabled() ?
                SeriesScreenActivity.ContentKind.EPISODE.getValue() : SeriesScreenActivity.ContentKind.VOLUME.getValue();
        // An enabled volume button means the episode tab is shown, so episode entries are read;
        // otherwise volume entries are read.
        return databaseManager.getLastReadContents2(workId, contentKind);
    }

    public static void showShareDialog(SeriesScreenFragment seriesScreenFragment, String shareText, String shareUrl, Bitmap shareImage) {
        // This must be called while the fragment is attached, because the activity serves as the
        // context for both the dialog and the share targets.
        Activity activity = seriesScreenFragment.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView titleTextView = new TextView(activity);
        titleTextView.setText(seriesScreenFragment.getString(R.string.series_share_dialog_title_text));
        titleTextView.setTextColor(seriesScreenFragment.getResources().getColor(R.color.default_listview_divider));
        // The padding is in raw pixels, not dp.
        titleTextView.setPadding(50, 30, 0, 30);
        builder.setCustomTitle(titleTextView);
        builder.setItems(R.array.default_share_sns, new SeriesScreenFragment$ShareItemClickListener(seriesScreenFragment, activity, shareText, shareImage, shareUrl));
        AlertDialog showDialog = builder.show();
        // The id is looked up by name because titleDivider is a platform-internal id (newer
        // platforms have none). It is made transparent and 1 px high so no divider line shows
        // under the custom title.
        View headerTitle = showDialog.findViewById(showDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (headerTitle != null) {
            headerTitle.setBackgroundColor(seriesScreenFragment.getResources().getColor(R.color.clear));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerTitle.getLayoutParams();
            params.height = 1;
            headerTitle.setLayoutParams(params);
        }

        // The size is adjusted after show(), once the dialog's window exists.
        MGDialogManager.setDialogSize(showDialog.getWindow(), -1, -2);
        MGDialogManager.fitWindow(activity, showDialog.getWindow());
    }

}
