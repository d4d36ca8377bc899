/*
 * Organisation home page: a grid of nine function tiles, each opening a screen for the
 * organisation given by the "orgId" extra. FunctionGridAdapter draws tile i from the i-th entry of
 * two parallel resource arrays, and the click handler maps the same position i to a target screen.
 * The arrays and the switch cases must therefore stay in the same order. Every launch carries
 * "orgId", and the report-reading and consultation tiles add keys of their own.
 */
package com.zenvator.doctor.ui.org;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.center.MyBookHistoryActivity;
import com.zenvator.doctor.ui.msg.bookreg.BookRegHistoryActivity;
import com.zenvator.doctor.ui.msg.reportread.ReportReadMsgActivity;

/**
 * 机构主页
 */
public class OrgDetailActivity extends BaseActivity {
    private GridView functionGrid;
    private FunctionGridAdapter adapter;

    /**
     * Read in initViews and added to every launch intent; the "name" extra only sets the title.
     */
    private String orgId;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_org_detail;
    }

    @Override
    protected void initData() {
        // No items are added to the adapter; the tile count comes entirely from its getCount
        // override.
        adapter = new FunctionGridAdapter(this);
        functionGrid.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        functionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Starts blank, and each case sets the target class. Positions run from 0 to 8,
                // matching the nine tiles that getCount reports.
                Intent intent = new Intent();
                switch (position) {
                    case 0: {
                        // 机构患者
                        intent.setClass(view.getContext(), OrgPatientsActivity.class);
                        break;
                    }
                    case 1: {
                        // 特色服务
                        intent.setClass(view.getContext(), SpecialServicesActivity.class);
                        break;
                    }
                    case 2: {
                        // 出院患者一览
                        intent.setClass(view.getContext(), DischargedPatientsActivity.class);
                        break;
                    }
                    case 3: {
                        // 预约挂号
                        intent.setClass(view.getContext(),
                                BookRegHistoryActivity.class);
                        break;
                    }
                    // One of only two cases that add keys beyond orgId; bizType 20 is passed as is
                    // to the report-reading screen.
                    case 4:
                        // 机构报告解读
                        intent.setClass(view.getContext(), ReportReadMsgActivity.class);
                        intent.putExtra("bizType", 20);
                        break;
                    case 5:
                        // 机构公示
                        intent.setClass(view.getContext(), OrgNoticeActivity.class);
                        break;
                    case 6:
                        // 面诊
                        intent.setClass(view.getContext(), MyBookHistoryActivity.class);
                        // The consultation tile reuses MyBookHistoryActivity and gives it a title
                        // string and type "0".
                        intent.putExtra("title", getString(R.string.msg_mz));
                        intent.putExtra("type", "0");
                        break;
                    case 7:
                        // 服务包
                        intent.setClass(view.getContext(), OrgServicePkgListActivity.class);
                        break;
                    case 8:
                        // 回访患者
                        intent.setClass(view.getContext(), VisitPatientsActivity.class);
                        break;
                }
                // Added after the switch, so the same orgId reaches whichever of the nine targets
                // was chosen.
                intent.putExtra("orgId", orgId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        setTitle(intent.getStringExtra("name"), true);
        functionGrid = (GridView) findViewById(R.id.gv_org_function);
    }

    private static class FunctionGridAdapter extends ArrayAdapter {
        /**
         * Icons in tile order. Index i pairs with TITLE_TEXT_IDS[i] and with switch case i in the
         * click handler.
         */
        private static final int[] TITLE_ICON_IDS = new int[]{
                R.drawable.icon_msg_jghz, R.drawable.yb_msg_txfw, R.drawable.yb_msg_fzhz,
                R.drawable.yb_msg_yygh, R.drawable.yb_msg_bgjd, R.drawable.yb_msg_notice, R.drawable.yb_msg_mz,R.drawable.pkg_service,
                R.drawable.yb_msg_visit
        };

        /**
         * getCount uses only the icon array's length. This array must therefore hold at least as
         * many entries, or getView throws ArrayIndexOutOfBoundsException.
         */
        private static final int[] TITLE_TEXT_IDS = new int[]{
                R.string.org_patients, R.string.msg_txfw, R.string.msg_fzhz,
                R.string.msg_yygh, R.string.msg_report, R.string.msg_jgtz, R.string.msg_mz,R.string.yb_vip_service,R.string.msg_visit
        };

        private LayoutInflater inflater;
        private class FunctionViewHolder {
            ImageView iconView;
            TextView titleView;
        }

        /**
         * The layout passed to super is not used for drawing, because getView inflates
         * item_org_function itself.
         */
        public FunctionGridAdapter(Context context) {
            super(context, R.layout.item_org_function);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return TITLE_ICON_IDS.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FunctionViewHolder holder;
            // A new row is inflated, its views are looked up into a holder stored as the tag, and
            // layoutView is applied once. A recycled row just takes its holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_org_function, parent, false);
                holder = new FunctionViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.function_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.function_title);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (FunctionViewHolder) convertView.getTag();
            }
            // The icon is set as the view's background, not its image source.
            holder.iconView.setBackgroundResource(TITLE_ICON_IDS[position]);
            holder.titleView.setText(TITLE_TEXT_IDS[position]);
            return convertView;
        }
    }
}
