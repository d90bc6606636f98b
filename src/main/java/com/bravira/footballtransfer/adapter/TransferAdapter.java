/*
 * Backs a list view with text rows built from BreakingNew items, kept in a copy that
 * updateNewsList swaps out before asking the view to redraw. getView inflates item_breaking, puts
 * the item's content in tvcontent, and checks that text against each string in
 * TransferNewsFragment's static arrTime list. On an equal match the row is shown with a blue
 * background and white centred text. arrTime is read as rows are drawn, so the fragment must fill
 * it first.
 */
package com.bravira.footballtransfer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravira.footballtransfer.R;
import com.bravira.footballtransfer.fragment.TransferNewsFragment;
import com.bravira.footballtransfer.model.BreakingNew;

import java.util.ArrayList;

public class TransferAdapter extends ArrayAdapter<BreakingNew> {
    ArrayList<BreakingNew> mLstBreaking = new ArrayList<>();
    Context mContext;

    public TransferAdapter(Context mContext, int resource, ArrayList<BreakingNew> newsList) {
        super(mContext, resource, newsList);
        this.mContext = mContext;
        // A copy of the given list; changes the caller makes later appear only after
        // updateNewsList is called with them.
        this.mLstBreaking = new ArrayList<>(newsList);
    }

    /**
     * Replaces only the copy that getCount and getView read; the list given to the super
     * constructor is left unchanged.
     */
    public void updateNewsList(ArrayList<BreakingNew> newlist) {
        mLstBreaking.clear();
        mLstBreaking.addAll(newlist);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLstBreaking.size();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mLayoutInflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        // Inflates a fresh row each time instead of reusing convertView, so the highlight applied
        // below cannot stay on a row reused for another item.
        convertView = mLayoutInflater.inflate(R.layout.item_breaking,parent, false);
        holder = new ViewHolder();
        holder.tvcontent = convertView.findViewById(R.id.tvcontent);
        convertView.setTag(holder);

        final BreakingNew news = mLstBreaking.get(position);
        holder.tvcontent.setText(news.getContent());

        // Compares the whole text exactly with each entry; no entries means no row is highlighted,
        // and repeated entries only set the same style again.
        for (int i = 0; i < TransferNewsFragment.arrTime.size(); i++) {
            if (holder.tvcontent.getText().toString().equals(TransferNewsFragment.arrTime.get(i))) {
                holder.tvcontent.setBackgroundResource(R.color.bg_blue);
                holder.tvcontent.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.tvcontent.setGravity(Gravity.CENTER);
            }

        }

        return convertView;
    }




    static class ViewHolder {
        TextView tvcontent;
    }
}
