/*
 * Fragment base class that inflates its layout once and reuses that view when the fragment's view
 * is created again, running initViews, initListeners and initData only on the first inflation. It
 * also listens for layout changes on the activity's content view and reports soft keyboard opening
 * and closing to an optional listener, removing the layout listener when the view is destroyed.
 */
package com.zenvator.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.userconfig.UserConfig;

import com.zenvator.library.R;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends Fragment implements View.OnLayoutChangeListener {

    private BooleanCallback keyboardListener;
    private boolean keyboardVisible;
    private ViewGroup rootContent;

    /**
     * Returns null until onCreateView has inflated the root view.
     */
    @Nullable
    public final <T extends View> T findView(@IdRes int id) {
        View view = rootView;
        return view != null ? (T) view.findViewById(id) : null;
    }

    public UserConfig getUserManager() {
        return userManager;
    }

    public void showToastRes(int id) {
        showToast(getString(id));
    }

    public void showToast(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT).show();
        }
    }

    public void setKeyboardListener(BooleanCallback listener) {
        keyboardListener = listener;
    }

    /**
     * Requires an inflated root that contains tvTitle; otherwise tvTitle is null.
     */
    public void setTitle(int id) {
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(id);
    }

    private UserConfig userManager;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //提高输入框被输入法覆盖的判断以及输入框位置变化导致的遮挡
        rootContent = container.getRootView().findViewById(android.R.id.content);
        // Added on every view creation and removed in onDestroyView, so each live view has one
        // registration.
        rootContent.addOnLayoutChangeListener(this);
        //复用rootView
        if (rootView == null) {
            // A reused root keeps its state; userManager is set before the init hooks so they can
            // use it.
            userManager = UserConfig.getInstance();
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
            initListeners();
            initData();
        }

        //需要将rootView从其在Activity中的父容器中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused root may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootContent.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect rect = new Rect();
        rootContent.getWindowVisibleDisplayFrame(rect);
        boolean visible = rect.bottom < rootContent.getBottom();
        // The listener is optional here: a null callback just records the new state.
        if (keyboardVisible != visible) {
            keyboardVisible = visible;
            if (keyboardListener != null) {
                keyboardListener.onResult(visible);
            }
        }
    }

    /**
     * 获取布局文件id
     *
     * @return id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化视图，一般在此方法中调用{@link #findView(int)}进行View绑定
     */
    protected abstract void initViews();

    /**
     * 初始化控件事件监听器
     */
    protected abstract void initListeners();

    /**
     * 初始化界面数据
     */
    protected abstract void initData();
}
