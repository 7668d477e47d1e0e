/*
 * Serves a List as a ListView adapter whose rows come from ViewHolder.getViewHolder with the
 * context, the layout id and the position. Subclasses fill each row in convert. setContentView
 * must supply the layout id before rows are requested.
 */
package com.torbelor.donghang.oaz6.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbelor.donghang.oaz6.utils.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * May be null; getCount reports 0 in that case.
     */
    protected List<T> datas;
    protected int viewId;

    public CommonAdapter(Context c, List<T> datas) {
        this.context = c;
        this.datas = datas;
    }

    public int getCount() {
        return this.datas != null ? this.datas.size():0;
    }

    public T getItem(int position) {
        return this.datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the current list, which may be the caller's own list from the constructor, or
     * adopts `list` when no list is held.
     */
    public void add(List<T> list) {
        if(this.datas != null) {
            if(list != null) {
                this.datas.addAll(list);
            }
        } else {
            this.datas = list;
        }

    }

    public void setContentView(int viewId) {
        this.viewId = viewId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is looked up by layout and position; convert then binds the item at that
        // position, and the holder's view becomes the row.
        ViewHolder vh = ViewHolder.getViewHolder(this.context, this.viewId, position);
        this.convert(vh, this.datas.get(position));
        return vh.getView();
    }

    public abstract void convert(ViewHolder viewHolder, T item);
}
