/*
 * Builds a horizontal strip that scrolls almost without end. It inflates a layout holding a
 * RecyclerView and gives it an adapter that reports Integer.MAX_VALUE items. Every item uses the
 * same layout and binds no data. The strip then scrolls to the middle, so it can move a long way
 * in either direction. Each constructor calls initViews, so the public recyclerView field is set
 * by the time construction returns.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.sh_onepiece.R;

public class PedestalTabView extends LinearLayout {


    public PedestalTabView(Context context) {
        super(context);
        initViews(context);
    }

    public PedestalTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PedestalTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public RecyclerView recyclerView;

    public final void initViews(Context context) {
        // With attachToRoot true, the inflated children are added to this LinearLayout and the
        // returned view is this, so the findViewById below searches this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.pedestal_tab_view,this,true);
        recyclerView = (RecyclerView)view.findViewById(R.id.rcv_pedestal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        PedestalAdapter pedestalAdapter = new PedestalAdapter();
        recyclerView.setAdapter(pedestalAdapter);
        // Integer.MAX_VALUE / 2 is 1073741823, about half the reported count, which leaves roughly
        // a billion items of room on each side.
        linearLayoutManager.scrollToPosition(Integer.MAX_VALUE / 2);
    }

    /**
     * No list backs these items: every position inflates the same layout, binding does nothing,
     * and view type is always 0, so any holder can be reused at any position.
     */
    class PedestalAdapter extends RecyclerView.Adapter<PedestalAdapter.ViewHolder> {
        public PedestalAdapter() {
        }
        protected class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
        @Override
        public PedestalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pedestal_view, parent, false);
            return new PedestalAdapter.ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(PedestalAdapter.ViewHolder holder, int position) {
        }
        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }
        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }
}
