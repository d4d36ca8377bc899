/*
 * Makes a WebView whose images open a full-screen preview when tapped. requestPageSource asks the
 * page to send its html back through the local_obj bridge. showSource then cuts out the part
 * between the start and end markers, collects its img tags and fills imageUrls with the http or
 * https addresses inside them. injectImageClickListeners gives every img element an onclick
 * handler that passes the image's src to the imageListener bridge. That bridge looks the address
 * up in imageUrls and starts ImagePreActivity at its position, so the source request must finish
 * before a tap or the lookup finds nothing.
 */
package com.zenvator.education.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.ImagePreActivity;

/**
 * 点击图片可预览的WebView
 */

public class EduShowImageWebView extends WebView {

    public EduShowImageWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public EduShowImageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public EduShowImageWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    private void initWebView(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // The names given here are the objects the injected scripts call, window.imageListener and
        // window.local_obj, so they must match the strings used in injectImageClickListeners and
        // requestPageSource.
        addJavascriptInterface(new ImageClickBridge(context), "imageListener");
        //得到html
        addJavascriptInterface(new HtmlSourceBridge(), "local_obj");
    }

    /**
     * 接收页面html源码并提取其中的图片
     */

    private class HtmlSourceBridge {
        @JavascriptInterface
        public void showSource(String html) {
            extractImageTags(html);
        }
    }

    private List<String> extractImageTags(String sourceStr) {
        // Keeps only the text between the start and end marker comments; both markers must be
        // present with start before end, otherwise substring throws.
        sourceStr = sourceStr.substring(sourceStr.indexOf("<!-- start -->") + "<!-- start -->".length(), sourceStr.indexOf("<!-- end -->"));
        // The lazy parts let each match stop at the tag's closing >, and group() below keeps the
        // whole tag rather than just the src value.
        String p = "<img[^>]*?src=(.*?)[^>]*?>";
        Pattern pattern = Pattern.compile(p);
        Matcher matcher = pattern.matcher(sourceStr);
        List<String> imgTags = new ArrayList<>();
        while (matcher.find()) {
            imgTags.add(matcher.group());
        }
        extractImageUrls(imgTags);
        return imgTags;
    }


    /**
     * 提取html中的图片url，以供预览图片（ImagePreActivity）使用
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    private List<String> extractImageUrls(List<String> sources) {
        imageUrls.clear();
        for (String source : sources) {
            String p2 = "(https|http):\"?(.*?)(\"|>|\\s+)";
            Pattern pattern2 = Pattern.compile(p2);
            Matcher matcher2 = pattern2.matcher(source);
            while (matcher2.find()) {
                imageUrls.add(matcher2.group().substring(0, matcher2.group().length() - 1));
            }
        }
        // The list is cleared first, so each call replaces the previous URLs.
        return imageUrls;
    }

    /**
     * 注入js函数监听
     */
    public void injectImageClickListeners() {
        // Only img elements present in the document when this runs get a handler.
        this.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()   " +
                "   {          " +
                "window.imageListener.startShowImageActivity(this.src);      " +
                "}  " +
                "}" +
                "})()");
    }

    /**
     * js通信接口
     */

    private class ImageClickBridge {
        private Context context;

        public ImageClickBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void startShowImageActivity(String imageUrl) {
            // The first exact match gives the start index; a src not found in imageUrls starts
            // nothing.
            for (int i = 0; i < imageUrls.size(); i++) {
                if (TextUtils.equals(imageUrl, imageUrls.get(i))) {
                    Intent intent = new Intent(context, ImagePreActivity.class);
                    intent.putStringArrayListExtra("IMAGE_EXTRA_DATA", imageUrls);
                    intent.putExtra("CURRENT_INDEX", i);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }

    public void requestPageSource(WebView view) {
        // Sends the html element's innerHTML, wrapped in head tags, to showSource.
        view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }
}
