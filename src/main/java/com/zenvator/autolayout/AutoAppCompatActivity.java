/*
 * Base activity whose onCreate runs three steps in order: it optionally clears the window
 * background, colours the status bar from a colour resource and then sets the subclass's layout.
 * The hooks run right after super.onCreate, so they must not depend on anything the subclass sets
 * up later in its own onCreate. Subclasses must supply getContentViewId and may override the
 * colour and transparency hooks. The two status bar setters can be called again at any time.
 */
package com.zenvator.autolayout;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenvator.library.R;

/**
 * AppCompatActivity that sets its layout from getContentViewId() and colours the status bar.
 */
public abstract class AutoAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTransparentBackground()) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setStatusBarColorRes(getStatusBarColor());
        setContentView(getContentViewId());
    }

    /**
     * 获取布局文件id
     */
    protected abstract int getContentViewId();

    /**
     * 状态栏颜色（颜色资源id）
     */
    protected int getStatusBarColor() {
        return R.color.colorPrimary;
    }

    /**
     * 窗口背景是否透明
     */
    public boolean isTransparentBackground() {
        return false;
    }

    public void setStatusBarColorRes(int colorRes) {
        // The argument is a colour resource id resolved through ContextCompat; passing a ready
        // colour int instead would fail the resource lookup.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * 浅色状态栏（深色图标）
     */
    public void setStatusBarLightMode(boolean lightMode) {
        View decorView = getWindow().getDecorView();
        // Starts from the current flags so other system UI bits survive; only the light status bar
        // bit is set or cleared.
        int flags = decorView.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
