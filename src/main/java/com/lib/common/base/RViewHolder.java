/*
 * Wraps one inflated list row and caches its child views by id, so repeated getView or setText
 * calls while binding search the row for each id only once.
 */
package com.lib.common.base;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RBaseAdapter 的 ViewHolder，缓存查找过的子视图
 */
public class RViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public RViewHolder(@LayoutRes int layoutId, ViewGroup parent) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to RecyclerView.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // An id that is not found caches null, which reads as a miss, so it is searched again
            // on the next call.
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public RViewHolder setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }
}
