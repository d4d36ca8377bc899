package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.NetworkUtils;

import com.zenvator.library.R;

/**
 * A list's empty view: an optional image over the empty text or, while the network is down (when
 * network checking is on), the "network unavailable" text, which can be tapped to retry. Views
 * added with addExtraView sit above the hint; the whole scrolls when they are taller than the
 * screen. invalidate() checks the network again.
 */
public class EmptyLayout extends ScrollView {

    private final LinearLayout content;
    private final LinearLayout hintLayout;
    private final ImageView emptyImage;
    private final TextView emptyText;
    private final TextView netBrokenText;
    private boolean checkNetwork = true;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);
        hintLayout = new LinearLayout(context);
        hintLayout.setOrientation(LinearLayout.VERTICAL);
        hintLayout.setGravity(Gravity.CENTER);
        content.addView(hintLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        emptyImage = new ImageView(context);
        emptyImage.setImageResource(R.drawable.yb_empty_data);
        emptyImage.setVisibility(GONE);
        hintLayout.addView(emptyImage);
        emptyText = addText();
        netBrokenText = addText();
        netBrokenText.setText(R.string.net_broken);
        invalidate();
    }

    private TextView addText() {
        TextView text = new TextView(getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(getResources().getColor(R.color.yb_timeout_gray));
        hintLayout.addView(text);
        return text;
    }

    public void setEmptyText(int resId) {
        emptyText.setText(resId);
    }

    public void setEmptyText(CharSequence text) {
        emptyText.setText(text);
    }

    public void setEmptyImageVisibility(int visibility) {
        emptyImage.setVisibility(visibility);
    }

    /** The listener hears this layout, the view it was set on, as the one clicked. */
    public void setOnNetBrokenClickListener(final View.OnClickListener listener) {
        netBrokenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(EmptyLayout.this);
            }
        });
    }

    public void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
        invalidate();
    }

    public void addExtraView(View view) {
        content.addView(view, content.getChildCount() - 1);
    }

    public void removeExtraView(View view) {
        content.removeView(view);
    }

    public void scrollToEmptyView() {
        smoothScrollTo(0, hintLayout.getTop());
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The super constructor may call this before the views exist.
        if (netBrokenText != null) {
            boolean broken = checkNetwork && !NetworkUtils.isNetworkAvailable(getContext());
            netBrokenText.setVisibility(broken ? VISIBLE : GONE);
            emptyText.setVisibility(broken ? GONE : VISIBLE);
        }
    }
}
