/*
 * Lists ResultCode entries, showing each entry's label as the title and its code as the subtitle.
 * Each row is recycled, and its holder caches the two text views.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalvidor.slpck.kwangwoon.R;

import jalvidor.model.ResultCode;

import java.util.ArrayList;
import java.util.List;

public final class SimpleTextAdapter extends ArrayAdapter {

    public int layoutResId = 0;
    /**
     * getCount and getView read this list, not the one handed to the superclass constructor, so
     * the caller must keep the two consistent.
     */
    public ArrayList<ResultCode> items = null;
    public LayoutInflater inflater = null;

    /**
     * Holder of the row bound last; every getView call replaces it.
     */
    public SimpleTextViewHolder holder = null;

    /**
     * Stores nothing itself; items, inflater and layoutResId must be assigned before the list
     * calls getCount or getView.
     */
    public SimpleTextAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);

    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return this.items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ArrayList<ResultCode> listItem = items;

        // First use of a row view inflates it and tags a holder; later reuse reads that tag, so
        // findViewById runs once per text view per row view.
        if (convertView == null) {

            convertView = inflater.inflate(layoutResId, null);

            SimpleTextViewHolder holder = new SimpleTextViewHolder();
            holder.titleText = null;
            holder.subtitleText = null;
            holder.rowView = convertView;

            this.holder = holder;

            convertView.setTag(holder);
        } else {
            this.holder = (SimpleTextViewHolder) convertView.getTag();
        }

        if (this.holder.titleText == null) this.holder.titleText = (TextView)this.holder.rowView.findViewById(R.id.text_title);
        this.holder.titleText.setText(listItem.get(position).label);

        if (this.holder.subtitleText == null) this.holder.subtitleText = (TextView)this.holder.rowView.findViewById(R.id.text_subtitle);
        this.holder.subtitleText.setText(listItem.get(position).code);

        return convertView;
    }

    public final class SimpleTextViewHolder {

        public View rowView;
        public TextView titleText;
        public TextView subtitleText;

    }
}
