/*
 * A ListView that asks an AddListItemListener for more rows whenever scrolling reaches the last
 * item, and shows the outcome in a footer. Its own scroll listener is installed on the base class
 * in the constructor; a listener passed to setOnScrollListener is stored and called first. A
 * request runs only when none is pending, the previous request added rows and the listener still
 * allows more. The listener must call notifyResult to end a request, and a new adapter re-enables
 * requests.
 */
package com.talbeza.android.sh_onepiece.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 末尾までスクロールすると、リスナーに項目の追加を求めるListView。
 * 追加の間はフッターにプログレスを、失敗したときはエラーメッセージを表示する。
 */
public class ProgressListView extends ListView {

    /**
     * 項目の追加を受け持つリスナー
     */
    public interface AddListItemListener {
        /** 項目を追加し、終わったら listener に結果を通知する */
        void onAddListItem(NotifyAddListItemResultListener listener);

        /** まだ項目を追加できるなら true（既定は true） */
        default boolean canAddListItem() {
            return true;
        }
    }

    /**
     * 項目の追加結果を受け取るリスナー
     */
    public interface NotifyAddListItemResultListener {
        /** @param success 追加に成功したら true */
        void notifyResult(boolean success);
    }

    private AddListItemListener addListItemListener = null;
    private OnScrollListener externalScrollListener = null;
    private boolean useFooterProgressBar = true;
    private String errorMessage = null;
    /**
     * True from the start of a request until notifyResult; no other request starts meanwhile.
     */
    private boolean adding = false;
    /** 直前の追加で項目が増えなかったら true。新しいアダプタがセットされるまで追加を求めない。 */
    private boolean allAdded = false;
    private final LinearLayout footerView;
    private final ProgressBar footerProgress;
    private final TextView footerMessage;

    public ProgressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context);
        footerMessage = new TextView(context);
        footerView.addView(footerProgress);
        footerView.addView(footerMessage);
        // Both parts start GONE, so an idle footer shows nothing.
        footerProgress.setVisibility(GONE);
        footerMessage.setVisibility(GONE);
        // Registered on the base class directly, because the overridden setOnScrollListener only
        // stores the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // True once the last item is visible: 30 items with first visible 24 and 6 visible
                // gives 30 >= 30. An empty list never asks.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestAddListItem();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only once, with no data and not selectable, before the base
        // setAdapter call.
        if (getFooterViewsCount() == 0) {
            addFooterView(footerView, null, false);
        }
        // A new adapter may have more to load, so the end-of-list mark is cleared.
        allAdded = false;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        externalScrollListener = listener;
    }

    public void setAddListItemListener(AddListItemListener listener) {
        addListItemListener = listener;
    }

    /**
     * 項目の追加中にフッターへプログレスを表示するかどうか
     */
    public void setUseFooterProgressBar(boolean use) {
        useFooterProgressBar = use;
    }

    /**
     * 項目の追加に失敗したときフッターに表示するメッセージ
     */
    public void setErrorMessageForFailToAddItem(String message) {
        errorMessage = message;
    }

    private void requestAddListItem() {
        if (adding || allAdded || addListItemListener == null || !addListItemListener.canAddListItem()) {
            return;
        }
        adding = true;
        // The row count before the request, compared with getCount once notifyResult arrives.
        final int countBefore = getCount();
        footerMessage.setVisibility(GONE);
        footerProgress.setVisibility(useFooterProgressBar ? VISIBLE : GONE);
        addListItemListener.onAddListItem(new NotifyAddListItemResultListener() {
            @Override
            public void notifyResult(boolean success) {
                adding = false;
                footerProgress.setVisibility(GONE);
                // A list that did not grow is marked complete, even on failure. For example, 30
                // rows before and 30 after stop all requests until the next setAdapter.
                allAdded = getCount() <= countBefore;
                // The error text shows only on failure with a message set; the next request hides
                // it again.
                if (!success && errorMessage != null) {
                    footerMessage.setText(errorMessage);
                    footerMessage.setVisibility(VISIBLE);
                }
            }
        });
    }
}
