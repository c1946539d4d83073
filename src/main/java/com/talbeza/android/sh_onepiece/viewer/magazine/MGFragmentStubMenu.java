/*
 * Shows the chapter list for the current work, loaded page by page, with previous and next story
 * buttons that report to a listener. onCreateView builds the views and a paging scroll listener.
 * onActivityCreated then reads the arguments, sets up the adapter and parses cached store-top XML
 * in the background, so it needs those views to exist first. When parsing ends, the parser
 * listener picks the work item, its sort order and page limits, then starts loadChapter and the
 * thumbnail loads. loadChapter and the scroll listener share contentsList, the loading flag and
 * autoScroll, which stop scrolling from starting a load while another is still running.
 */
package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopContentXmlParser;
import com.talbeza.android.sh_onepiece.store.topscreen.HenItem;
import com.talbeza.android.sh_onepiece.store.topscreen.SectionItem;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.ChapterDataUtil;
import com.talbeza.android.sh_onepiece.viewer.callback.OnCallbackLoadDataAsyncTask;
import com.talbeza.android.sh_onepiece.widget.recycelviewcustom.CustomItemDecoration;
import com.talbeza.android.util.BitmapUtils;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MGFragmentStubMenu extends Fragment implements View.OnClickListener {
    private MGChapterAdapter chapterAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout controlPageLayout;
    private RelativeLayout episodeLayout;
    private LinearLayoutManager layoutManager;
    private FrameLayout previousStoryLayout, nextStoryLayout;
    private MGDatabaseManager databaseManager;
    private MGOnListenerControlReadStory listener;
    /**
     * Starts true so scrolling triggers no page load before the first page arrives; loadChapter
     * clears it once a load finishes without chaining another.
     */
    private boolean loading = true;
    /**
     * pageNumber is the 1-based page holding contentId; pageCount is the hen total of the works
     * listed before the matched one, in the chosen order, and is passed to MGLoadDataChapter.
     */
    private int pageNumber = 1, pageCount;
    private String workId;
    /**
     * Loaded chapter items in display order, kept in step with the adapter; pages are prepended or
     * appended as the user scrolls.
     */
    private final List<MGLightContentsListItem> contentsList = new ArrayList<>();
    /**
     * autoScroll stays true until the first load that needs no neighbouring page, which then
     * scrolls to the current chapter and turns it off.
     */
    private boolean isPpvContent = true,
            hasPrevious = false, hasNext = false, autoScroll = true;
    /**
     * currentIndex is the position of contentId in contentsList, or -1 until found; maxPage is the
     * number of hens (pages) of the work in the chosen order.
     */
    private int currentIndex = -1, maxPage = 1;
    private String contentId;
    /**
     * Set by which work key matches workId; it selects the hen order used for every page lookup.
     */
    private boolean ascending = true;
    private WorkItem workItem;
    /**
     * Created only for PPV content; it also holds per-page heights and per-hen banner bitmaps, so
     * without it neither is recorded.
     */
    private CustomItemDecoration itemDecoration;

    /**
     * Runs after onCreateView, whose views it uses. Argument values are read only when the PPV
     * flag key is present; otherwise the field defaults apply (PPV, no previous, no next).
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments.containsKey("BD_KEY_PPVCONTENT")) {
                isPpvContent = arguments.getBoolean("BD_KEY_PPVCONTENT");
                contentId = arguments.getString("BD_KEY_PPVCONTENT_ID");
                hasPrevious = arguments.getBoolean("BD_KEY_BEFORE_CONTENT");
                hasNext = arguments.getBoolean("BD_KEY_NEXT_CONTENT");
                workId = arguments.getString("BD_KEY_WORK_ID");
            }
        }
        setNextEnabled(hasNext);
        setPreviousEnabled(hasPrevious);
        // PPV content shows the page controls and hides the episode header; other content does the
        // reverse.
        episodeLayout.setVisibility(isPpvContent ? View.GONE : View.VISIBLE);
        controlPageLayout.setVisibility(isPpvContent ? View.VISIBLE : View.GONE);
        chapterAdapter = new MGChapterAdapter(getActivity(), isPpvContent, contentId);
        databaseManager = ((PBApplication) getActivity().getApplication()).getDatabaseManager();
        if (databaseManager != null) {
            // Lets the adapter mark chapters already read; skipped when the application has no
            // database manager.
            ArrayList<String> readIds = databaseManager.getAlreadyReadContentIds();
            chapterAdapter.setReadChapterIds(readIds);
        }
        // Only PPV content reacts to taps, asking the listener to open the tapped item in place of
        // contentId.
        chapterAdapter.setItemClickListener(new MGChapterAdapter.OnClickItemContentAdapter() {
            @Override
            public void onItemClick(MGLightContentsListItem item, int position) {
                if (isPpvContent) {
                    if (listener != null) {
                        listener.onSelectStory(contentId, item.contentsId);
                    }
                }
            }
        });
        // Without arguments the adapter starts at index 0.
        chapterAdapter.setCurrentChapterIndex(getArguments() != null ? getArguments().getInt("BD_KEY_SERIAL_VOLUME") : 0);
        chapterAdapter.setReadingEnabled(ascending);
        recyclerView.setAdapter(chapterAdapter);

        // The store-top XML cached in preferences is parsed again to find the work item; with
        // nothing cached, or if UTF-8 encoding fails, the parser is given a null stream.
        SharedPreferences storeTopPrefs =
                getActivity().getSharedPreferences("pref_store_top_view", Context.MODE_PRIVATE);
        String xmlData = storeTopPrefs.getString("key_top_xml_data", null);
        ByteArrayInputStream xmlStream = null;
        try {
            if (xmlData != null) {
                xmlStream = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            maxPage = 1;
        }
        // Parsing runs on the thread-pool executor and xmlParserListener continues the setup when
        // done; the spinner shows until the first page arrives.
        StoreTopContentXmlParser storeXmlLoaderTask = new StoreTopContentXmlParser(getActivity().getApplicationContext(), xmlStream);
        storeXmlLoaderTask.setListener(xmlParserListener);
        storeXmlLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A dimmed button (no previous or next story) ignores taps; otherwise a tap only forwards the
     * current contentId to the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_previous_story:
                if (!hasPrevious) {
                    return;
                }
                if (listener != null && chapterAdapter != null) {
                    listener.onPreviousStory(contentId);
                }
                break;

            case R.id.fl_next_story:
                if (!hasNext) {
                    return;
                }
                if (listener != null && chapterAdapter != null) {
                    listener.onNextStory(contentId);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Inflates the layout and wires the list, its paging scroll listener and the two navigation
     * buttons; these views must exist before onActivityCreated, setNextEnabled or
     * setPreviousEnabled run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stub_menu, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view_inside_nav);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_episode);
        controlPageLayout = (LinearLayout) view.findViewById(R.id.ll_control_page);
        episodeLayout = (RelativeLayout) view.findViewById(R.id.rl_episode);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Near the end it appends the page after the last item; near the top it prepends the page
        // before the first. Page numbers come from findPosition on the edge items, so an edge item
        // on page 3 gives next page 4 and previous page 2.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                // True once the last loaded item is on screen, e.g. 5 visible rows starting at
                // position 15 with 20 items.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    // When scroll to end of recycleViewChapter list
                    int nextPage =
                            contentsList.size() > 0 ? ChapterDataUtil.findPosition(workItem, contentsList.get(contentsList.size() - 1).getContentsId(), ascending) + 1 : 0;
                    if (!loading && nextPage > 0) {
                        if (nextPage <= maxPage) {
                            loading = true;
                            loadChapter(nextPage, false);
                        } else if (pastVisiblesItems == 0) {
                            int previousPage = ChapterDataUtil.findPosition(workItem, contentsList.get(0).getContentsId(), ascending) - 1;
                            if (previousPage > 0) {
                                loading = true;
                                loadChapter(previousPage, true);
                            }
                        }
                    }
                } else if (pastVisiblesItems == 0) {
                    // When scroll to top of recycleViewChapter list
                    int previousPage =
                            contentsList.size() > 0 ? ChapterDataUtil.findPosition(workItem, contentsList.get(0).getContentsId(), ascending) - 1 : 0;
                    // Pages start at 1, so nothing is loaded before page 1.
                    if (!loading && previousPage >= 1) {
                        loading = true;
                        loadChapter(previousPage, true);
                    }
                }
            }
        });
        nextStoryLayout = (FrameLayout) view.findViewById(R.id.fl_next_story);
        nextStoryLayout.setOnClickListener(this);
        previousStoryLayout = (FrameLayout) view.findViewById(R.id.fl_previous_story);
        previousStoryLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Stores the flag checked by onClick and dims the button to half opacity when disabled; needs
     * onCreateView to have run.
     */
    public void setNextEnabled(boolean hasNext) {
        this.hasNext = hasNext;
        nextStoryLayout.setAlpha(hasNext ? 1.0f : 0.5f);
    }

    /**
     * Loads one 1-based page in the background, appending it or, with addBefore, prepending it. On
     * the first load it may chain loads of neighbouring pages, keeping loading true, until the
     * current chapter has enough items around it, then scrolls to it once.
     */
    private void loadChapter(int page, final boolean addBefore) {
        new MGLoadDataChapter(getActivity(), isPpvContent, page, pageCount,
                workItem, ascending, new OnCallbackLoadDataAsyncTask<List<MGLightContentsListItem>>() {
            @Override
            public void onPreLoad() {
                setProgressVisible(true);
            }

            @Override
            public void onLoaded(List<MGLightContentsListItem> result) {
                if (result != null) {
                    WorkItem work = workItem;
                    int pageTemp = page;
                    pageTemp = pageTemp - 1;
                    boolean isAscending = ascending;
                    List<WorkItem> listTemp = new ArrayList<>();
                    listTemp.add(work);
                    // Keeps only the items of the hen at 0-based index page - 1 for this work, so
                    // page 3 maps to hen 2.
                    List<MGLightContentsListItem> retVal = ChapterDataUtil.filterByHen(result, listTemp, pageTemp, isAscending);
                    if (itemDecoration != null) {
                        // Records this page's item count in the decoration, keyed by the 0-based
                        // hen index.
                        itemDecoration.putHeight(String.valueOf(page - 1), retVal.size());
                    }
                    for (int i = 0; i < retVal.size(); i++) {
                        retVal.get(i).setPageIndex(page - 1);
                    }
                    if (addBefore) {
                        // Inserting from the last item backwards at position 0 keeps the page's
                        // order: [a, b, c] goes in as c, then b, then a, giving a, b, c ahead of
                        // the old items.
                        for (int i = retVal.size() - 1; i >= 0; i--) {
                            contentsList.add(0, retVal.get(i));
                            chapterAdapter.insertItemAtTop(retVal.get(i));
                        }
                    } else {
                        contentsList.addAll(retVal);
                        updateCurrentIndex();
                        // Before any row is laid out, 8 is used as the number of rows that fill
                        // the screen.
                        int offsetPage = recyclerView.getChildCount() == 0 ? 8 : recyclerView.getChildCount();
                        // If the current chapter is the first item, or the list cannot fill the
                        // screen, the page before is loaded too; returning early leaves loading
                        // and the spinner on for that chained load.
                        if ((contentsList.size() > 0) && (currentIndex == 0 || contentsList.size() < offsetPage)
                                && page > 1 && autoScroll) {
                            loadChapter(page - 1, true);
                            chapterAdapter.replaceItems(contentsList);
                            return;
                        }
                        // offset is the product count of the first hen; if the current chapter is
                        // within that many items of the end, the next page is loaded and the
                        // adapter update waits for that load.
                        int offset = workItem.getHens(ascending).get(0).countProducts(ascending);
                        if (contentsList.size() > 0 && currentIndex > contentsList.size() - offset && page < maxPage && autoScroll) {
                            loadChapter(page + 1, false);
                            return;
                        }
                        chapterAdapter.replaceItems(contentsList);
                    }
                    // Runs once, after chaining stops, placing the item just before the current
                    // chapter at the top of the list.
                    if (autoScroll) {
                        autoScroll = false;
                        updateCurrentIndex();
                        layoutManager.scrollToPositionWithOffset(currentIndex - 1, 0);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // A null result only shows a connection error toast; the list is left
                    // unchanged.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.connect_error_msg), Toast.LENGTH_SHORT).show();
                }
                // Reached only by loads that chain nothing, which lets scrolling start the next
                // load.
                loading = false;
                setProgressVisible(false);
            }
        }).execute();
    }

    public void setOnListener(MGOnListenerControlReadStory listener) {
        this.listener = listener;
    }

    /**
     * Linear search for contentId; setting i past the end stops the loop at the first match. If no
     * item matches, currentIndex keeps its previous value.
     */
    private void updateCurrentIndex() {
        for (int i = 0; i < contentsList.size(); i++) {
            String contentId = contentsList.get(i).getContentsId();
            if (contentId.equals(this.contentId)) {
                currentIndex = i;
                i = contentsList.size();
            }
        }
    }

    /**
     * Same as setNextEnabled, for the previous button.
     */
    public void setPreviousEnabled(boolean hasPrevious) {
        this.hasPrevious = hasPrevious;
        previousStoryLayout.setAlpha(hasPrevious ? 1.0f : 0.5f);
    }

    /**
     * Fetches each hen's banner through Glide and stores it, scaled, in the item decoration under
     * the hen's index as a string; each callback runs when its image arrives.
     */
    private static void loadThumbnails(final MGFragmentStubMenu menu, final WorkItem workItem) {
        // Scale is density / 2, so density 3.0 gives 1.5x and density 2.0 keeps the original size.
        final float scaleRate = menu.getResources().getDisplayMetrics().density / 2f;
        for (final HenItem henItem : workItem.getHens(menu.ascending)) {
            Activity activity = menu.getActivity();
            RequestManagerRetriever.get().get(activity).load(henItem.getBannerUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Non-PPV content has no decoration, so the banner is dropped.
                    if (menu.itemDecoration == null) {
                        return;
                    }
                    // Locks the bitmap map so the check and the put happen together; the first
                    // bitmap stored for a hen index is kept.
                    synchronized (menu.itemDecoration.getBitmaps()) {
                        // The index is looked up in the order current when the image arrives.
                        int henIndex = workItem.getHens(menu.ascending).indexOf(henItem);
                        if (!menu.itemDecoration.getBitmaps().containsKey(String.valueOf(henIndex))) {
                            // If scaling throws, that hen gets no banner.
                            try {
                                Bitmap scaled = BitmapUtils.scaleBitmap(BitmapUtils.ScaleType.FIT_XY, bitmap,
                                        (int) (bitmap.getWidth() * scaleRate), (int) (bitmap.getHeight() * scaleRate), true);
                                menu.itemDecoration.putBitmap(String.valueOf(henIndex), scaled);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the first section whose title and link match the configured type and sub type, then in
     * it the first work using the "chapter_one_piece" template, which becomes workItem. It then
     * computes the starting page, adds the decoration for PPV content and starts loading.
     */
    private StoreTopContentXmlParser.XmlParserListener xmlParserListener = new StoreTopContentXmlParser.XmlParserListener() {
        @Override
        public void onXmlParsed(ArrayList<SectionItem> sections) {
            String[] TYPE = getResources().getStringArray(R.array.section_type);
            String[] SUB_TYPE = getResources().getStringArray(R.array.section_sub_type);
            for (SectionItem sectionLoop : sections) {
                if (sectionLoop.getTitle().equals(TYPE[1])
                        && sectionLoop.getLinkUrl().equals(SUB_TYPE[3])) {
                    int countHensForMonth = 0, countHensForQuarter = 0;
                    for (WorkItem workItemLoop : sectionLoop.getWorks()) {
                        if (workItemLoop.getDetailTemplate().equals("chapter_one_piece")) {
                            // workId matching the key for false selects descending order and
                            // matching the key for true selects ascending; with neither, ascending
                            // keeps its value.
                            if (TextUtils.equals(workId, workItemLoop.getWorkKey(false))) {
                                ascending = false;
                            } else if (TextUtils.equals(workId, workItemLoop.getWorkKey(true))) {
                                ascending = true;
                            }
                            maxPage = workItemLoop.getHens(ascending).size();
                            workItem = workItemLoop;
                            break;
                        } else {
                            // Works listed before the chapter work add their hen counts for both
                            // orders; e.g. two earlier works with 3 and 4 ascending hens give 7
                            // for that order.
                            countHensForMonth += workItemLoop.getHens(true).size();
                            countHensForQuarter += workItemLoop.getHens(false).size();
                        }
                    }
                    // If no section matches, pageCount and maxPage keep their values.
                    pageCount = ascending ? countHensForMonth : countHensForQuarter;
                    break;
                }
            }
            // The 1-based page holding contentId, the form loadChapter expects.
            pageNumber = ChapterDataUtil.findPosition(workItem, contentId, ascending);
            // 14 dp converted to pixels, e.g. 42 px at density 3.0, used as the decoration's
            // padding.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getActivity().getResources().getDisplayMetrics());
            if (isPpvContent) {
                itemDecoration = new CustomItemDecoration(getActivity(), padding, workItem, ascending);
                recyclerView.addItemDecoration(itemDecoration);
            }
            loadChapter(pageNumber, false);
            loadThumbnails(MGFragmentStubMenu.this, workItem);
        }
    };

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
