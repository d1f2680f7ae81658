/*
 * Generic RecyclerView adapter. The abstract create and bind methods receive the view type already
 * resolved. This class owns the data list, and on every bind it installs a whole-item click
 * listener that reports the adapter, holder, view and current position.
 */
package com.lib.common.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 的基础适配器：子类创建并绑定 RViewHolder，点击整项时回调 OnItemClickListener
 */
public abstract class RBaseAdapter<T> extends RecyclerView.Adapter<RViewHolder> {

    /**
     * setData keeps the passed list by reference and replaces a null with a new empty list.
     */
    protected List<T> mList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public abstract RViewHolder onCreateRViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRViewHolder(RViewHolder holder, int position, int viewType);

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateRViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RViewHolder holder, int position) {
        // set before the binding, so an item that sets its own click listener (DoorManagerActivity's doors) keeps it
        holder.itemView.setOnClickListener(v -> {
            // The listener is looked up at tap time, so one set after binding still receives
            // clicks. With none set, the tap is ignored.
            if (onItemClickListener != null) {
                // Read at tap time, so a row that moved after binding reports its current index.
                onItemClickListener.onItemClick(this, holder, v, holder.getAdapterPosition());
            }
        });
        onBindRViewHolder(holder, position, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        // mList is protected, so a subclass can set it to null directly; the count is then 0.
        return mList == null ? 0 : mList.size();
    }

    public List<T> getData() {
        return mList;
    }

    public void setData(List<T> list) {
        mList = list == null ? new ArrayList<>() : list;
        // The whole list is redrawn, with no per-item change animations.
        notifyDataSetChanged();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter<RViewHolder> parent, RViewHolder holder, android.view.View view, int position);
    }
}
