/*
 * Base list adapter holding a list and a Context; the framework's getView is routed to an abstract
 * getView taking the recycled view, the item and its position, so subclasses only build one row.
 */
package com.zenmevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：持有数据和 Context，子类只写一行的视图。
 */
public abstract class XNBaseAdapter<T> extends BaseAdapter {

    protected List<T> data;
    protected Context context;

    public XNBaseAdapter(List<T> data, Context context) {
        this.data = data;
        this.context = context;
    }

    /**
     * Replaces the list and asks the list view to redraw; passing null shows an empty list.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // No range or null check here; the list view asks only for positions below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(convertView, getItem(position), position);
    }

    public abstract View getView(View convertView, T item, int position);
}
