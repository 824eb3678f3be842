/*
 * RecyclerView adapter over a mixed list that holds data items, Views used as ad rows, and
 * TextItem tip rows. getItemViewType gives TextItem entries the text row type and every other
 * entry the view row type, which binds it as a View inside a LinearLayout container. A separate
 * pending list holds entries that are not yet shown. flushPending moves at most one page of them
 * into the visible list, and it runs when auto-load is on and the last row is bound. While pending
 * entries exist, addItem and insertItem past the visible end go to the pending list so that their
 * order is kept.
 */
package com.lordavia.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.common.MyApp;
import com.lordavia.guitar.R;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter<T> extends RecyclerView.Adapter {

    static final int VIEW_TYPE_TEXT = 0;
    protected static final int VIEW_TYPE_VIEW = 1;
    private Context context;
    /**
     * Page size used for pending flushes and for ad spacing; subclasses may change it.
     */
    protected int pageSize = 12;
    private List<Object> items = new ArrayList<>();
    private List<Object> pendingItems = new ArrayList<>();
    /**
     * Gates auto-load, which needs loadedCount above pageSize, and the early return in
     * flushPending.
     */
    private int loadedCount = 0;
    private boolean autoLoad = true;
    private Consumer clickListener;
    private Filter filter;
    protected boolean loading = false;
    /**
     * Incremented on every ad row bind, including rebinds of the same view.
     */
    protected int adViewsBound = 0;
    final protected LayoutInflater inflater;

    protected ListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        autoLoad = MyApp.isAutoLoadEnabled();
    }

    protected ListAdapter(Context context, boolean autoLoad) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.autoLoad = autoLoad;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 添加提示文本
     *
     * @param resId 提示文本ID
     */
    public void addTextRes(@StringRes int resId) {
        addText(getContext().getResources().getString(resId));
    }

    /**
     * 添加提示文本
     *
     * @param text 提示文本
     */
    public void addText(String text) {
        TextItem textItem = new TextItem();
        textItem.setText(text);
        items.add(textItem);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        // Clears the visible list only; pending entries are kept. A null list leaves the adapter
        // with no visible rows.
        if (this.items.size() > 0) {
            this.items.clear();
            notifyDataSetChanged();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored, and only the visible list is affected.
        if (position < 0 || position >= items.size())
            return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(T item) {
        // Once pending entries exist, new items go after them, because pending entries are shown
        // after the visible ones.
        if (pendingItems.size() == 0) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        } else {
            pendingItems.add(item);
        }

    }

    /**
     * 在指定位置插入项目
     *
     * @param i    位置
     * @param item 插入的项目
     */
    public void insertItem(int i, T item) {
        // 如果插入的位置不在已加载部分 且还有其它未加载项时，放到未加载列表中
        if (i >= items.size() && pendingItems.size() != 0) {
            // Maps past the visible end into the pending list, e.g. 10 visible rows and i = 12
            // give pending index 2. That index must not exceed the pending size, or add throws
            // IndexOutOfBoundsException.
            pendingItems.add(i - items.size(), item);
        } else {
            // With no pending entries, i may be at most items.size(); i equal to the size appends.
            items.add(i, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_TEXT) {
            holder = new TipViewHolder(inflater.inflate(getNoDataLayoutRes(), viewGroup, false));
        } else {
            holder = new AdViewHolder(inflater.inflate(getAdLayoutRes(), viewGroup, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_VIEW:
                AdViewHolder adHolder = (AdViewHolder) holder;
                final View adView = (View) items.get(position);
                // A View with a parent cannot be added again, so the old LinearLayout parent is
                // emptied before the view is moved into this holder's container.
                if (adView.getParent() != null && adView.getParent() instanceof LinearLayout) {
                    ((LinearLayout) adView.getParent()).removeAllViews();
                }
                adHolder.container.removeAllViews();
                // 复用广告视图
                adHolder.container.addView(adView);
                adViewsBound++;
                break;
            case VIEW_TYPE_TEXT:
                ((TipViewHolder) holder).textView.setText(((TextItem) items.get(position)).getText());
            default:
                break;
        }
        //自动加载：绑定到最后一项时加载更多
        if (autoLoad && loadedCount > pageSize && position == items.size() - 1)
            loadMore(position + 1);
    }

    @Override
    public int getItemViewType(int position) {
        T t = getItem(position);
        // getItem returns null for both Views and TextItems, so the instanceof check decides which
        // of the two this row is.
        Object item = items.get(position);
        //无数据提示文本
        if (t == null && item instanceof TextItem) {
            return VIEW_TYPE_TEXT;
        }
        return VIEW_TYPE_VIEW;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        Object t = items.get(position);
        if (t instanceof View || t instanceof TextItem)
            return null;
        else
            return (T) t;
    }

    public void updateItem(T item) {
        // Found with equals, so the first visible entry equal to item is replaced in place; if
        // none is visible, the same is tried in the pending list.
        int i = items.indexOf(item);
        // 修改非等待项
        if (i != -1) {
            items.remove(i);
            items.add(i, item);
            notifyItemChanged(i);
        } else {
            // 修改等待项
            i = pendingItems.indexOf(item);
            // An entry in neither list, e.g. one already removed, is left alone.
            if (i != -1) {
                pendingItems.remove(i);
                pendingItems.add(i, item);
            }
        }
    }

    protected void clickItem(T item) {
        // Needs setOnItemClickListener to have been called first; the listener field is used
        // directly without a check.
        clickListener.accept(item);
    }

    protected boolean filterItem(T item) {
        // Needs setFilter to have been called first, for the same reason.
        return filter.test(item);
    }

    public void setOnItemClickListener(Consumer<T> clickListener) {
        this.clickListener = clickListener;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * 插入广告视图
     *
     * @param ads      广告视图
     * @param toHead   true 时把第一个视图插入最前面，false 时从位置1起每页之后插入一个视图
     */
    private void addViews(boolean toHead, View... ads) {
        // With toHead false and pageSize 12, the ads go to 1, 14, 27 and so on: each step is a
        // page plus the ad already inserted before it. With toHead true only ads[0] is used, so
        // ads must not be empty.
        int start = 0;
        if (toHead) {
            items.add(start, ads[0]);
        } else {
            start = 1;
            for (int i = 0; i < ads.length; i++) {
                // Each index must be at most the current size. With 20 items and two ads, they
                // land at 1 and 14; a third at 27 would exceed the size of 22 and throw.
                items.add(start, ads[i]);
                //每页记录数 + 1条广告
                start += pageSize + 1;
            }
        }
        notifyDataSetChanged();
    }

    private boolean addViewAt(int adPosition, View adView) {
        // Never forces the head, so position 0 on a non-empty list puts the view after the first
        // row.
        return insertView(adPosition, adView, false);
    }

    /**
     * 指定位置插入视图
     *
     * @param realPosition  插入位置
     * @param adView        插入的视图
     * @param forceAdd2Head 位置为0且列表非空时，是否插到最前面（否则插到第一项之后）
     * @return 是否插入
     */
    private boolean insertView(int realPosition, View adView, boolean forceAdd2Head) {
        //0时，要注意无记录时的情况
        if (realPosition == 0) {
            // On an empty list the view is appended at 0; otherwise position 0 becomes 1 unless
            // forceAdd2Head is set.
            if (items.size() > 0) {
                if (!forceAdd2Head) {
                    realPosition = 1;
                }
                items.add(realPosition, adView);
            } else {
                items.add(adView);
            }
            notifyItemInserted(realPosition);
        } else if (items.size() > realPosition) {
            items.add(realPosition, adView);
            notifyItemInserted(realPosition);
        } else {
            return false;
        }
        return true;
    }

    private void loadMore(final int position) {
        //刷新数据,设置新位置和数量
        flushPending(position, null);
    }

    /**
     * 从未加载列表中取出至多一页的项目加入列表
     *
     * @param position 刷新起始位置，为0时整体刷新
     * @param view     未使用
     */
    private void flushPending(final int position, final View view) {
        // 已加载过且没有未加载项时不处理
        if (loadedCount > 0 && pendingItems.size() == 0) {
            return;
        }
        // 位置非0时按范围插入刷新
        final boolean rangeInsert = position == 0 ? false : true;
        int i = 0;
        // Example with pageSize 12: 30 pending entries move 12 and leave 18, while 8 pending
        // entries move all 8 and empty the list.
        if (pendingItems.size() > pageSize) {
            for (int k = 0; k < pageSize; k++, i++) {
                items.add(pendingItems.remove(0));
            }
        } else {
            i += pendingItems.size();
            items.addAll(pendingItems);
            pendingItems.clear();
        }

        final int itemCount = i;
        // The Handler is bound to the calling thread's looper. The data list changes at once, but
        // the notification runs about 3 ms later, after the current bind call has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rangeInsert) {
                    notifyItemRangeInserted(position, itemCount);
                } else {
                    notifyDataSetChanged();
                }
            }
        }, 3);

    }

    public List<Object> getItems() {
        return items;
    }

    protected int getNoDataLayoutRes() {
        return R.layout.no_data_view_item;
    }

    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        AdViewHolder(View view) {
            super(view);
            // The ad layout must contain a LinearLayout with id root, because bound ad views are
            // placed inside it.
            container = (LinearLayout) view.findViewById(R.id.root);
        }
    }

    private class TipViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TipViewHolder(View view) {
            super(view);
            // The tip layout must contain a TextView with id tvTip for the text rows.
            textView = (TextView) view.findViewById(R.id.tvTip);
        }
    }

    /**
     * 提示文本
     */
    public static class TextItem {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * 消费者
     *
     * @param <T> 消费类型
     */
    public interface Consumer<T> {

        void accept(T t);
    }

    /**
     * 过虑器类
     *
     * @param <T> 过滤的项目类型
     */
    public interface Filter<T> {
        boolean test(T t);
    }
}
