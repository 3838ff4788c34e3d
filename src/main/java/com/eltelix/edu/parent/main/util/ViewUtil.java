/*
 * Attaches an "empty" placeholder to a ListView or GridView. Each setNoData variant builds a view,
 * adds it as a sibling in the list's parent, and registers it with setEmptyView, so the
 * AdapterView shows it only while its adapter is empty. The text variants build a bold, centred
 * TextView; the others inflate R.layout.empty_view, optionally setting its image and click
 * listener. setNoDataTextAndResId later changes the image and hint of such an inflated view. With
 * a null context nothing is added.
 */
package com.eltelix.edu.parent.main.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.edu.parent.R;

public class ViewUtil {
    private static View view;

    public static void setNoData(Context context, ListView listView,
                                 String text) {
        // Each call adds another view to the list's parent, which must be a ViewGroup. The
        // RelativeLayout params suit a RelativeLayout parent, and calling twice leaves two
        // placeholders.
        if (context != null) {
            TextView noData = new TextView(context);
            noData.setText(text);
            // Unit 2 is sp, so 18 follows the user's font scale; paint flag 32 is fake bold,
            // gravity 17 centres the text, and -1 is MATCH_PARENT.
            noData.setTextSize(2, 18.0F);
            noData.getPaint().setFlags(32);
            noData.setGravity(17);
            noData.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            // Starts GONE (8) so it doesn't flash before setEmptyView; the AdapterView then
            // switches it between visible and gone as the adapter fills or empties.
            noData.setVisibility(8);
            ((ViewGroup) listView.getParent()).addView(noData);
            listView.setEmptyView(noData);
        }
    }

    public static void setNoData(Context context,
                                 GridView gridView, String text) {
        // Same as the ListView text version, for a GridView.
        if (context != null) {
            TextView noData = new TextView(context);
            noData.setText(text);
            noData.setTextSize(2, 18.0F);
            noData.getPaint().setFlags(32);
            noData.setGravity(17);
            noData.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            noData.setVisibility(8);
            ((ViewGroup) gridView.getParent()).addView(noData);
            gridView.setEmptyView(noData);
        }
    }

    /**
     * Returns the inflated placeholder so callers can change its image and hint later with
     * setNoDataTextAndResId; returns null when context is null.
     */
    public static View setNoData(Context context, ListView listView) {
        View view = null;
        if (context != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    -1, -1);
            // Rule 13 with -1 (RelativeLayout.TRUE) centres the view in its parent.
            layoutParams.addRule(13, -1);
            // Inflated with a null root, so the layout's own root layout attributes are ignored
            // and the params set next apply instead.
            view = LayoutInflater.from(context).inflate(
                    R.layout.empty_view, null);
            view.setLayoutParams(layoutParams);
            view.setVisibility(8);
            ((ViewGroup) listView.getParent()).addView(view);
            listView.setEmptyView(view);
        }
        return view;
    }

    public static View setNoData(Context context,
                                 GridView gridView) {
        View view = null;
        // GridView counterpart of the method above, with the same null return.
        if (context != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    -1, -1);
            layoutParams.addRule(13, -1);
            view = LayoutInflater.from(context).inflate(
                    R.layout.empty_view, null);
            view.setLayoutParams(layoutParams);
            view.setVisibility(8);
            ((ViewGroup) gridView.getParent()).addView(view);
            gridView.setEmptyView(view);
        }
        return view;
    }

    public static void setNoData(Context context,
                                 ListView listView, int resource,
                                 View.OnClickListener onClickListener) {
        if (context != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    -1, -1);
            layoutParams.addRule(13, -1);
            View emptyView = LayoutInflater.from(context).inflate(
                    R.layout.empty_view, null);
            ImageView nothing = (ImageView) emptyView
                    .findViewById(R.id.nothing_img);
            nothing.setImageResource(resource);
            emptyView.setLayoutParams(layoutParams);
            emptyView.setVisibility(8);
            // Here the whole placeholder takes clicks.
            emptyView.setOnClickListener(onClickListener);
            ((ViewGroup) listView.getParent()).addView(emptyView);
            listView.setEmptyView(emptyView);
        }
    }

    public static void setNoData(Context context,
                                 GridView gridView, int resource,
                                 View.OnClickListener onClickListener) {
        if (context != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    -1, -1);
            layoutParams.addRule(13, -1);
            View emptyView = LayoutInflater.from(context).inflate(
                    R.layout.empty_view, null);
            ImageView nothing = (ImageView) emptyView
                    .findViewById(R.id.nothing_img);
            nothing.setImageResource(resource);
            emptyView.setLayoutParams(layoutParams);
            emptyView.setVisibility(8);
            // Unlike the ListView version, only the image takes clicks, not the whole placeholder.
            nothing.setOnClickListener(onClickListener);
            ((ViewGroup) gridView.getParent()).addView(emptyView);
            gridView.setEmptyView(emptyView);
        }
    }

    public static void setNoDataTextAndResId(View noDataView,
                                             String hintInfo, int resourceId) {
        // Expects a view inflated from empty_view, such as one returned by the two-argument
        // setNoData. A null view, or one without nothing_img or tv_nodata_hint, throws
        // NullPointerException.
        ImageView nothing = (ImageView) noDataView
                .findViewById(R.id.nothing_img);
        nothing.setImageResource(resourceId);
        TextView tvNoDataHint = (TextView) noDataView
                .findViewById(R.id.tv_nodata_hint);
        tvNoDataHint.setText(hintInfo);
    }
}
