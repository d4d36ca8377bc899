/*
 * Debug screen that switches the app's server environment. Each list row maps by position to an
 * Environment2 value. applyEnv writes four endpoint settings (ip_port, user_port,
 * user_security_port, edu_oss_port) into UserConfig, and the screen then closes. applyDefaultEnv
 * lets other code apply the RELEASE endpoints without opening the screen.
 */
package com.zenvator.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import app.userconfig.UserConfig;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;

/**
 * 调试 Activity
 *
 */
public class DebugActivity extends BaseActivity {
    /**
     * Declaration order is used as list position, so it must match the order of
     * ServerAdapter.serverNames.
     */
    private enum Environment2 {IN_TEST, DEV, OUT_TEST, PRE_RELEASE, RELEASE, CUSTOM}

    private ServerAdapter serverAdapter;
    private ListView serverList;

    /**
     * 默认使用的环境
     */
    public static final Environment2 defaultEnv = Environment2.RELEASE;

    /**
     * 应用默认环境
     */
    public static void applyDefaultEnv(Context context) {
        DebugActivity.applyEnv(context, defaultEnv);
    }

    /**
     * Writes all four endpoints for the chosen environment. It returns false only when the CUSTOM
     * resource array has fewer than four entries, and in that case nothing is written and a toast
     * is shown.
     */
    private static boolean applyEnv(Context context, Environment2 env) {
        UserConfig prefs = UserConfig.getInstance();
        switch (env) {
            case IN_TEST:
                prefs.saveString("ip_port", "https://intest-api.app.example/");
                prefs.saveString("user_port", "https://intest-passport.app.example/");
                prefs.saveString("user_security_port", "https://intest-security.app.example/");
                prefs.saveString("edu_oss_port", "bucket-intest.oss-cn-shanghai.aliyuncs.com");
                break;
            case DEV:
                prefs.saveString("ip_port", "http://dev-api02.internal.example/");
                prefs.saveString("user_port", "http://dev-passport02.internal.example/");
                prefs.saveString("user_security_port", "http://dev-security02.internal.example/");
                prefs.saveString("edu_oss_port", "bucket-dev.oss-cn-shanghai.aliyuncs.com");
                break;
            case OUT_TEST:
                prefs.saveString("ip_port", "https://tess-api.app.example/");
                prefs.saveString("user_port", "https://tess-passport.app.example/");
                prefs.saveString("user_security_port", "https://tess-security.app.example/");
                prefs.saveString("edu_oss_port", "bucket-test.oss-cn-beijing.aliyuncs.com");
                break;
            case PRE_RELEASE:
                prefs.saveString("ip_port", "https://api02.app.example/");
                prefs.saveString("user_port", "https://passport02.app.example/");
                prefs.saveString("user_security_port", "https://security02.app.example/");
                prefs.saveString("edu_oss_port", "bucket-product.oss-cn-beijing.aliyuncs.com");
                break;
            case RELEASE:
                prefs.saveString("ip_port", "https://api.app.example/");
                prefs.saveString("user_port", "https://passport.app.example/");
                prefs.saveString("user_security_port", "https://security.app.example/");
                prefs.saveString("edu_oss_port", "bucket-product.oss-cn-beijing.aliyuncs.com");
                break;
            case CUSTOM:
                // CUSTOM takes its endpoints from the yb_custom_port string array, in the order
                // api, user, security, storage host.
                String[] ipPortArray = context.getResources().getStringArray(
                        R.array.yb_custom_port);
                if (ipPortArray.length >= 4) {
                    prefs.saveString("ip_port", ipPortArray[0]);
                    prefs.saveString("user_port", ipPortArray[1]);
                    prefs.saveString("user_security_port", ipPortArray[2]);
                    prefs.saveString("edu_oss_port", ipPortArray[3]);
                } else {
                    Toast.makeText(context, "地址设置错误", Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initViews() {
        setTitle("Debug", true);
        serverList = findViewById(R.id.list);
        serverAdapter = new ServerAdapter(this);
        serverList.setAdapter(serverAdapter);
    }

    @Override
    protected void initEvents() {
        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into Environment2.values(), so
                // adding a row without a matching enum value would throw. The screen closes
                // whatever applyEnv returns.
                applyEnv(view.getContext(), Environment2.values()[position]);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }

    public static class ServerAdapter extends ArrayAdapter<String> {

        /**
         * Labels for the rows, one for each Environment2 value in the same order.
         */
        private static final String[] serverNames = new String[]{
                "内网测试", "内网开发", "外网测试", "外网正式预上线", "外网正式", "自定义",
        };

        private LayoutInflater inflater;

        public ServerAdapter(Context context) {
            super(context, R.layout.item_single_text);
            inflater = LayoutInflater.from(context);
            addAll(serverNames);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; auto-layout is applied only to newly inflated
            // rows, and the layout's root must be a CheckedTextView for the cast below.
            View convertView2 = convertView;
            if (null == convertView2) {
                convertView2 = inflater.inflate(R.layout.item_single_text, parent, false);
                AutoLayoutUtils.layoutView(convertView2);
            }
            CheckedTextView checkedView = (CheckedTextView) convertView2;
            checkedView.setText(getItem(position));
            return convertView2;
        }
    }
}
