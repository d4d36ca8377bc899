/*
 * Backs both column grids with its own list of ArticleColumn items. Taps are forwarded to an item
 * click listener with the holder's current layout position. Move and dismiss events from the touch
 * helper callback reorder or remove items in place. An editable flag is applied to every bound
 * item view, and callers get the live list.
 */
package com.zenvator.ui.article;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ArticleColumn;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;
import com.zenvator.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文章栏目 adapter
 *
 */
public class ArticleColumnAdapter extends RecyclerView.Adapter<ArticleColumnAdapter.ColumnViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchListener {
    private Context context;
    private ArrayList<ArticleColumn> columns = new ArrayList<>();
    private ItemClickListener clickListener;
    // 是否编辑中
    private boolean editable;
    private LayoutInflater inflater;

    public ArticleColumnAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ColumnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_article_column, parent, false);
        final ColumnViewHolder holder = new ColumnViewHolder(view);
        // Set once per holder; the position is read at click time, so recycled holders report
        // where they are now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ColumnViewHolder holder, int position) {
        CharSequence name = columns.get(position).getColumnName();
        // 根据标签的长度，设置标签字号大小
        if (name.length() == 12) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutUtils.scaleFloat(context, 26));
        } else if (name.length() == 10) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutUtils.scaleFloat(context, 30));
        } else {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutUtils.scaleFloat(context, 34));
        }
        holder.titleView.setText(name);
        // Disabled item views do not deliver clicks, so taps do nothing until editing is turned
        // on.
        holder.itemView.setEnabled(editable);
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the backing list so that its order matches what the drag
        // displays.
        Collections.swap(columns, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int pos) {
        // A dismissed item is simply dropped; it is not passed to the click listener or to another
        // adapter.
        removeColumn(pos);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void clear() {
        columns.clear();
        notifyDataSetChanged();
    }
    public ArticleColumn removeColumn(int position) {
        // Out-of-range positions return null instead of throwing; the activity passes the result
        // straight to addColumn, which ignores null.
        if (position < 0 || position >= columns.size()) return null;

        final ArticleColumn removeColumn = columns.remove(position);
        notifyItemRemoved(position);
        return removeColumn;
    }

    public void addColumn(ArticleColumn column) {
        if (column == null) return;

        columns.add(column);
        // Always appended at the end, so a moved column lands last in its new grid.
        notifyItemInserted(columns.size() - 1);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Rebinds every item so that the enabled state is refreshed.
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void addColumns(List<ArticleColumn> columns) {
        this.columns.addAll(columns);
        notifyDataSetChanged();
    }

    public ArrayList<ArticleColumn> getColumns() {
        // Returns the live list, not a copy; the activity passes it directly to the update request
        // and the cache.
        return columns;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    static class ColumnViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private ColumnViewHolder(View itemView) {
            super(itemView);
            AutoLayoutUtils.layoutView(itemView);
            titleView = itemView.findViewById(R.id.tv_single);
        }
    }
}
