/*
 * Uses the platform simple_list_item_1 row, which ArrayAdapter creates and recycles, and then puts
 * the room name in it.
 */
package com.zenvator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.http.bean.RoomItem;

/**
 * Rooms (departments) shown by name, one cell each.
 */
public class RoomAdapter extends ArrayAdapter<RoomItem> {

    public RoomAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call fills the text with the item's toString first, and the next line
        // overwrites it.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getRoomName());
        return view;
    }
}
