// Stand-in for the MultiTypeAdapter library (LidongWen/MultiTypeAdapter, JitPack only): wrapper.LoadMoreWrapper2,
// called by the app under its short name c.a_2. Wraps an adapter and adds a last "loading" row while load-more
// is on; when that row comes into view it asks the listener for more once, until a() (loadingComplete).
// a(boolean) setLoadMore, a(int) setLoadMoreView, a(a_3) setOnLoadMoreListener, a() loadingComplete.
package com.wenld.multitypeadapter.c;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    /** OnLoadMoreListener: a() is onLoadMoreRequested. */
    public interface a_3 {
        void a();
    }

    private final RecyclerView.Adapter innerAdapter;
    private boolean loadMore = true;
    private boolean loading;
    private int loadMoreLayoutId;
    private a_3 listener;

    public a_2(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        // The wrapped adapter's changes show through this one, which is the one the RecyclerView holds.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /** setLoadMore */
    public void a(boolean loadMore) {
        this.loadMore = loadMore;
        this.loading = false;
        notifyDataSetChanged();
    }

    /** setLoadMoreView */
    public a_2 a(int layoutId) {
        this.loadMoreLayoutId = layoutId;
        return this;
    }

    /** setOnLoadMoreListener */
    public a_2 a(a_3 listener) {
        this.listener = listener;
        return this;
    }

    /** loadingComplete */
    public void a() {
        loading = false;
        notifyDataSetChanged();
    }

    private boolean showLoadMore() {
        return loadMore && innerAdapter.getItemCount() > 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (showLoadMore() && position >= innerAdapter.getItemCount()) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            View view;
            if (loadMoreLayoutId != 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(loadMoreLayoutId, parent, false);
            } else {
                view = new ProgressBar(parent.getContext());
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_TYPE_LOAD_MORE) {
            if (!loading && listener != null) {
                loading = true;
                final a_3 l = listener;
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        l.a();
                    }
                });
            }
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (showLoadMore() ? 1 : 0);
    }
}
