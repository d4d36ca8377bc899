/*
 * Shows preset amount strings, each row one check box ticked when its amount is in the static
 * selectedItems list. A click passes the box and its amount to the OnItemCheckListener. The
 * adapter itself never adds to or removes from selectedItems, so the selection has to be kept
 * through setSelectedItems or the list that getSelectedItems returns.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zenvator.education.R;
import com.zenvator.widget.OnItemCheckListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset reward amounts as check boxes; the selected amounts are kept for the screen.
 */
public class RewardAmountAdapter extends ArrayAdapter<String> {
    /**
     * Static, so all instances share it and the screen can read it without an adapter. Each new
     * adapter replaces it with an empty list.
     */
    private static List<String> selectedItems = new ArrayList<>();

    private LayoutInflater inflater;
    private OnItemCheckListener<String> listener;

    public RewardAmountAdapter(Context context, OnItemCheckListener<String> listener) {
        // The layout id passed to the superclass does not matter for drawing, because getView
        // inflates the row itself.
        super(context, R.layout.edu_item_reward_amount);
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        selectedItems = new ArrayList<>();
    }

    public static List<String> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Stored by reference and must not be null while rows are bound, since getView calls contains
     * on it.
     */
    public static void setSelectedItems(List<String> items) {
        selectedItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppCompatCheckBox checkBox = (AppCompatCheckBox) (convertView == null
                ? inflater.inflate(R.layout.edu_item_reward_amount, parent, false) : convertView);
        final String amount = getItem(position);
        checkBox.setText(amount);
        // The checked state is set on each bind, so a recycled box does not keep the previous
        // row's tick.
        checkBox.setChecked(selectedItems.contains(amount));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener from the constructor is called without a null check, so it has to
                // be non-null.
                listener.onItemCheck(v, amount);
            }
        });
        return checkBox;
    }
}
