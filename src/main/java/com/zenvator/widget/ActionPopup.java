/*
 * Builds a tappable dropdown menu in code: the constructor wraps an empty vertical layout in a
 * focusable popup, each addItem appends a row whose click handler checks the listener, and show
 * drops the popup below the anchor. Items and the listener may be added in any order before or
 * after show, because each click reads the listener field at the moment of the tap.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvator.doctor.gyt.R;

/**
 * A menu of text items shown below its anchor. A tapped item's id goes to the listener; the menu
 * closes unless the listener returns true.
 */
public class ActionPopup {
    private final Context context;
    private final View anchor;
    private final LinearLayout itemLayout;
    private final PopupWindow popupWindow;
    private OnPopupItemClickListener listener;

    public interface OnPopupItemClickListener {
        boolean onItemClick(int id);
    }

    public ActionPopup(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        // The last argument makes the popup focusable, so it takes key events such as Back while
        // shown.
        popupWindow = new PopupWindow(itemLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background; together with setOutsideTouchable it lets a touch
        // outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void addItem(final int id, String text) {
        // Passing the layout with attach false gives the row layout params fitting that parent,
        // while the row itself is only added at the end of this method.
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, itemLayout, false);
        itemView.setText(text);
        itemView.setTextColor(context.getResources().getColor(R.color.yb_black));
        itemView.setBackgroundResource(R.drawable.yb_dialog_single_button_press);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener every tap closes the menu; a listener that returns true keeps
                // it open.
                if (listener == null || !listener.onItemClick(id)) {
                    popupWindow.dismiss();
                }
            }
        });
        itemLayout.addView(itemView);
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        popupWindow.showAsDropDown(anchor);
    }
}
