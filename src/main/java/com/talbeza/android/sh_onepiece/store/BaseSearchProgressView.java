package com.talbeza.android.sh_onepiece.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.ProgressListView;

/**
 * Base of the store's paged search lists: a list that asks for its next page when scrolled to
 * its end, a progress indicator and a message area. Subclasses load a page in addListItem and
 * report it with notifyLoadResult.
 */
public class BaseSearchProgressView extends StoreScreenBaseView implements ProgressListView.AddListItemListener {

    /** Last page loaded; 0 before the first. */
    public int currentPage = 0;
    /** Number of pages the server reported; 0 before the first answer. */
    public int totalPages = 0;
    /** Waits for the result of the page being loaded; null when none is asked for. */
    public ProgressListView.NotifyAddListItemResultListener resultListener = null;

    public ProgressListView listView = null;
    public CustomProgressBarLayout progressBar = null;
    public View errorView = null;
    public boolean progressShowing = false;

    public BaseSearchProgressView(Context context) {
        super(context);
        // Fills the place it is added to unless added with other LayoutParams: an empty list
        // wrapping its content would have no height and never ask for its first page.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the layout and takes its list (the root, or productList), progress (progressBar)
     * and message area (error_view) as this view's. The list asks this view for its pages.
     */
    public View inflateLayout(Context context, int layoutId) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        listView = view instanceof ProgressListView ? (ProgressListView) view : (ProgressListView) view.findViewById(R.id.productList);
        progressBar = (CustomProgressBarLayout) view.findViewById(R.id.progressBar);
        errorView = view.findViewById(R.id.error_view);
        if (listView != null) {
            listView.setAddListItemListener(this);
            listView.setUseFooterProgressBar(true);
        }
        return view;
    }

    public ProgressListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Loads the next page; the subclass reports it with notifyLoadResult. This base has no pages,
     * so the list hears at once that nothing was added.
     */
    @Override
    public void onAddListItem(ProgressListView.NotifyAddListItemResultListener listener) {
        resultListener = listener;
        notifyLoadResult(false);
    }

    /** True while pages are left to load. */
    public boolean hasMorePages() {
        return totalPages == 0 || currentPage < totalPages;
    }

    /** Tells the list whether the page asked for was added. */
    public void notifyLoadResult(boolean added) {
        ProgressListView.NotifyAddListItemResultListener listener = resultListener;
        resultListener = null;
        if (listener != null) {
            listener.notifyResult(added);
        }
    }

    /** Hides the message before a page is loaded. */
    public void prepareLoading() {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    /** Starts the list over for a new search: no pages loaded and no message. */
    public void resetSearchState() {
        currentPage = 0;
        totalPages = 0;
        resultListener = null;
        prepareLoading();
    }

    public void showProgress() {
        progressShowing = true;
        if (progressBar != null) {
            progressBar.show();
        }
    }

    public void hideProgress() {
        progressShowing = false;
        if (progressBar != null) {
            progressBar.hide();
        }
    }

    public boolean isProgressShowing() {
        return progressShowing;
    }

    public String getConnectionErrorMessage() {
        return context.getString(R.string.connect_error_msg);
    }

    public void showMessage(int textResId, int imageResId) {
        showMessage(context.getString(textResId), imageResId);
    }

    /**
     * Shows the message in the message area.
     *
     * @param imageResId image shown with it; -1 leaves the image as it is
     */
    public void showMessage(String text, int imageResId) {
        if (errorView == null) {
            return;
        }
        errorView.setVisibility(VISIBLE);
        ((TextView) errorView.findViewById(R.id.error_text)).setText(text);
        if (imageResId != -1) {
            ImageView image = (ImageView) errorView.findViewById(R.id.error_image);
            image.setImageResource(imageResId);
            image.setVisibility(VISIBLE);
        }
    }
}
