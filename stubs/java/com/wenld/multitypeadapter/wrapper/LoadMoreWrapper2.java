// Stand-in for the MultiTypeAdapter library (LidongWen/MultiTypeAdapter, JitPack only, no registry serves it):
// wrapper.LoadMoreWrapper2. Wraps an adapter and adds a last "loading" row while load-more
// is on; when that row comes into view it asks the listener for more once, until loadingComplete().
package com.wenld.multitypeadapter.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadMoreWrapper2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final RecyclerView.Adapter innerAdapter;
    private boolean loadMore = true;
    private boolean loading;
    private int loadMoreLayoutId;
    private OnLoadMoreListener listener;

    public LoadMoreWrapper2(RecyclerView.Adapter adapter) {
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

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        this.loading = false;
        notifyDataSetChanged();
    }

    public LoadMoreWrapper2 setLoadMoreView(int layoutId) {
        this.loadMoreLayoutId = layoutId;
        return this;
    }

    public LoadMoreWrapper2 setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadingComplete() {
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
                final OnLoadMoreListener l = listener;
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onLoadMoreRequested();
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
