/*
 * Loads the editor page in its constructor and sends every command to it as a JavaScript call
 * through exec. exec queues a call until onPageFinished sees the setup page and flushes the queue
 * in order. Text arguments are URL-encoded before they go into a script, and the page's reports
 * are URL-decoded before they are read. contents mirrors the page's HTML: setHtml updates it at
 * once and each re-callback report refreshes it, so getHtml, getWordsCount and getDesc read it
 * without calling the page. The scroll measures are passed on so that a RichRelativeLayout can
 * draw the scroll bar.
 */
package com.zenvator.doctor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑器
 * <p>
 * A WebView showing assets/rich_editor.html, whose body is editable. The page reports back
 * through addresses this view catches instead of loading: "re-callback://" + the HTML after each
 * change, and "re-state://" + the selected text + "?" + the styles at the cursor (BOLD,
 * UNDERLINE, STRIKETHROUGH). Calls made before the page has loaded wait for it.
 */
public class RichEditor extends WebView {

    /**
     * stateCheck matches these names against the page's report without regard to case; any unknown
     * name is dropped.
     */
    public enum Type {
        BOLD, UNDERLINE, STRIKETHROUGH
    }

    public interface OnDecorationChangeListener {
        void onDecorationChange(String text, List<Type> types);
    }

    /**
     * isReady is false when the page that finished loading was not the setup page.
     */
    public interface OnInitialLoadListener {
        void onInitialLoad(boolean isReady);
    }

    public interface OnEditorScrollListener {
        void onEditorScroll(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public interface OnAwakenScrollBarsListener {
        void onAwakenScrollBars();
    }

    private static final String SETUP_HTML = "file:///android_asset/rich_editor.html";
    private static final String CALLBACK_SCHEME = "re-callback://";
    private static final String STATE_SCHEME = "re-state://";
    /** Length of the description taken from the start of the text. */
    private static final int DESC_LENGTH = 50;

    /**
     * Written only in onPageFinished and recomputed on every finished load, so leaving the setup
     * page turns it false again and later calls are queued.
     */
    private boolean isReady;
    /**
     * Starts empty so getHtml and the counters never see null.
     */
    private String contents = "";
    private String style = "";
    /**
     * Scripts wait here in call order while the page is not ready; they are cleared after the
     * flush so a later load does not replay them.
     */
    private final List<String> pendingScripts = new ArrayList<>();
    private OnDecorationChangeListener decorationChangeListener;
    private OnInitialLoadListener loadListener;
    private OnEditorScrollListener scrollListener;
    private OnAwakenScrollBarsListener awakenScrollBarsListener;

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view's own scroll bars are turned off; RichRelativeLayout draws one from this view's
        // measures instead.
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // JavaScript has to be on both for the RE.* calls and for the page's re-callback and
        // re-state reports.
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());
        // The client is set before loadUrl so that the first load already reaches onPageFinished
        // and the scheme checks.
        setWebViewClient(new EditorWebViewClient());
        loadUrl(SETUP_HTML);
    }

    private class EditorWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            isReady = SETUP_HTML.equalsIgnoreCase(url);
            if (isReady) {
                // Runs the queued scripts in the order they were queued.
                for (String script : pendingScripts) {
                    evaluateJavascript(script, null);
                }
                pendingScripts.clear();
            }
            // The listener is told even when isReady is false, for example after some other URL
            // has loaded.
            if (loadListener != null) {
                loadListener.onInitialLoad(isReady);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String decode = decode(url);
            if (TextUtils.indexOf(url, CALLBACK_SCHEME) == 0) {
                contents = decode.substring(CALLBACK_SCHEME.length());
                // Returning true keeps the WebView from trying to load the report address.
                return true;
            } else if (TextUtils.indexOf(url, STATE_SCHEME) == 0) {
                stateCheck(decode.substring(STATE_SCHEME.length()));
                return true;
            }
            // Any other address gets the default handling, so the WebView loads it itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void stateCheck(String state) {
        // Only the last '?' splits, so a '?' in the selected text stays in it. For
        // "a?b?bold,italic", the text is "a?b" and the types are [BOLD]; "italic" matches no Type.
        // With no '?', the whole string is the text and the list is empty.
        int split = state.lastIndexOf('?');
        String text = split < 0 ? state : state.substring(0, split);
        List<Type> types = new ArrayList<>();
        for (String name : split < 0 ? new String[0] : state.substring(split + 1).split(",")) {
            for (Type type : Type.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    types.add(type);
                }
            }
        }
        if (decorationChangeListener != null) {
            decorationChangeListener.onDecorationChange(text, types);
        }
    }

    private void exec(String script) {
        if (isReady) {
            evaluateJavascript(script, null);
        } else {
            pendingScripts.add(script);
        }
    }

    private static String encode(String text) {
        try {
            // URLEncoder writes a space as '+'. A literal '+' is already %2B, so the replace
            // changes only spaces. The output holds no apostrophe (it becomes %27), so it can sit
            // inside the single-quoted script literals below.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset of every Java platform, so this branch is not expected;
            // it would pass an empty string to the page.
            return "";
        }
    }

    private static String decode(String text) {
        try {
            // A malformed escape, such as a lone '%', makes URLDecoder throw; the url is then used
            // undecoded.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * The text of the HTML, without tags and pictures.
     */
    public static String toPlainText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // From API 24 the flagged overload is used; older versions have only the one-argument
        // form.
        CharSequence text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
        // Html.fromHtml puts U+FFFC in place of each image, so removing it drops pictures from the
        // text. Outer blanks are then trimmed.
        return text.toString().replace("\uFFFC", "").trim();
    }

    public void setHtml(String html) {
        // contents is updated before the page is, so getHtml returns the new HTML even while the
        // script still waits in the queue.
        contents = html == null ? "" : html;
        exec("RE.setHtml('" + encode(contents) + "');");
    }

    /**
     * The edited HTML; empty when the editor holds neither text nor picture.
     */
    public String getHtml() {
        return contents;
    }

    public void setStyle(String style) {
        this.style = style == null ? "" : style;
        exec("RE.setStyle('" + encode(this.style) + "');");
    }

    public String getStyle() {
        return style;
    }

    /**
     * Characters of the text, blanks not counted.
     */
    public int getWordsCount() {
        // For "<p>a b</p>", the plain text is "a b" and the count is 2.
        return toPlainText(contents).replaceAll("\\s", "").length();
    }

    public String getDesc() {
        // Each run of whitespace, newlines included, becomes one space before the first 50 chars
        // are cut; the cut is not trimmed again.
        String text = toPlainText(contents).replaceAll("\\s+", " ");
        return text.length() > DESC_LENGTH ? text.substring(0, DESC_LENGTH) : text;
    }

    public boolean isLoaded() {
        return isReady;
    }

    public void requestEditorFocus() {
        requestFocus();
        exec("RE.focus();");
    }

    public void toggleBold() {
        exec("RE.setBold();");
    }

    public void toggleUnderline() {
        exec("RE.setUnderline();");
    }

    public void toggleStrikethrough() {
        exec("RE.setStrikeThrough();");
    }

    public void setTextColor(int color) {
        // Only the low 24 bits are kept, so alpha is dropped: 0x803366CC becomes "#3366CC".
        exec("RE.setTextColor('" + String.format("#%06X", 0xFFFFFF & color) + "');");
    }

    public void setTextBackgroundColor(int color) {
        exec("RE.setTextBackgroundColor('" + String.format("#%06X", 0xFFFFFF & color) + "');");
    }

    public void insertLink(String href, String title) {
        exec("RE.insertLink('" + encode(href) + "', '" + encode(title) + "');");
    }

    public void insertImage(String url) {
        exec("RE.insertImage('" + encode(url) + "');");
    }

    /**
     * Room left above the text, in pixels, for the views laid over the top of the editor.
     */
    public void setEditorTop(int top) {
        // Pixels are turned into dp for the page. With top 150 at density 3.0, this sends 50; the
        // cast truncates, so 100 px at density 3.0 sends 33.
        exec("RE.setPaddingTop(" + (int) (top / getResources().getDisplayMetrics().density) + ");");
    }

    public void setOnDecorationChangeListener(OnDecorationChangeListener listener) {
        decorationChangeListener = listener;
    }

    public void setOnInitialLoadListener(OnInitialLoadListener listener) {
        loadListener = listener;
    }

    public void setOnScrollChangeListener(OnEditorScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnAwakenScrollBarsListener(OnAwakenScrollBarsListener listener) {
        awakenScrollBarsListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the listener sees the view already scrolled.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onEditorScroll(this, l, t, oldl, oldt);
        }
    }

    /**
     * The editor draws no scroll bar of its own; the listener shows one instead.
     */
    @Override
    protected boolean awakenScrollBars() {
        if (awakenScrollBarsListener != null) {
            awakenScrollBarsListener.onAwakenScrollBars();
        }
        // The listener is an extra; super still runs and its result is returned.
        return super.awakenScrollBars();
    }

    // The scroll measures, open to RichRelativeLayout, which draws the editor's scroll bar.
    @Override
    protected int computeVerticalScrollRange() {
        // Declaring the override in this class makes the protected method reachable from classes
        // in this package, which could not call View's own version on a RichEditor.
        return super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }
}
