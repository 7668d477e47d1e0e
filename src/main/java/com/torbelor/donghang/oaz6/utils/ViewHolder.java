/*
 * Wraps a row view freshly inflated from layoutId, and getView hands back that same view for the
 * adapter to fill.
 */
package com.torbelor.donghang.oaz6.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * CommonAdapter 的行视图
 */
public class ViewHolder {

    private final View view;

    private ViewHolder(View view) {
        this.view = view;
    }

    public static ViewHolder getViewHolder(Context context, int layoutId, int position) {
        // Inflating with a null root means the layout's root layout_* attributes are not applied
        // against a parent.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, null));
    }

    public View getView() {
        return view;
    }
}
