/* Stand-in for NewbieGuide (com.app.hubert.guide, JitPack only, not served): shows each guide page
   layout over the activity's decor view, a tap moves to the next page, and a label is shown only as
   many times as setShowCounts allows (counted in SharedPreferences). */
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

public class Controller {

    private final Builder builder;
    private View pageView;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        SharedPreferences prefs = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        int shown = prefs.getInt(builder.label, 0);
        if (shown >= builder.showCounts) {
            return;
        }
        prefs.edit().putInt(builder.label, shown + 1).apply();
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onShowed(this);
        }
        showPage(0);
    }

    /**
     * Replaces the page on screen; a tap on it shows the next page, or removes the guide after
     * the last one.
     */
    public void showPage(final int position) {
        ViewGroup decorView = (ViewGroup) builder.activity.getWindow().getDecorView();
        if (pageView != null) {
            decorView.removeView(pageView);
        }
        GuidePage page = builder.pages.get(position);
        pageView = LayoutInflater.from(builder.activity).inflate(page.getLayoutResId(), decorView, false);
        pageView.setOnClickListener(v -> {
            if (position < builder.pages.size() - 1) {
                showPage(position + 1);
            } else {
                remove();
            }
        });
        decorView.addView(pageView);
        if (page.getOnLayoutInflatedListener() != null) {
            page.getOnLayoutInflatedListener().onLayoutInflated(pageView, this);
        }
        if (builder.onPageChangedListener != null) {
            builder.onPageChangedListener.onPageChanged(position);
        }
    }

    public void remove() {
        if (pageView == null) {
            return;
        }
        ((ViewGroup) pageView.getParent()).removeView(pageView);
        pageView = null;
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }
}
