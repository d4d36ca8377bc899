/*
 * Starts the referral-org selection. It loads organisations, each with its list of platforms, and
 * shows them in an expandable list: organisations are groups and their platforms are children.
 * Tapping a platform opens SelectRecOrgActivity with that organisation's orgId and orgShortName
 * and the platform's platId. When that screen returns OK, its data, which by then holds recOrgId
 * and recOrgName, becomes this screen's result and the screen closes. The empty layout's
 * broken-network click runs the load again.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.OrgPlatInfo;
import com.zenvator.doctor.gradetreat.OrgPlatListRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.PinnedHeaderExpandableListView;

import app.http.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择转诊机构界面
 */
public class SelectRefOrgActivity extends BaseActivity {

    private PinnedHeaderExpandableListView expandableListView;
    private EmptyLayout emptyLayout;

    /**
     * 机构及其平台列表适配器
     */
    private static class ExpandableOrgAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        private List<OrgPlatInfo> groups = new ArrayList<OrgPlatInfo>();

        /**
         * Keeps the given list as is and redraws. Any later change to that list shows up on the
         * next redraw.
         */
        public void setGroups(List<OrgPlatInfo> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        private ExpandableOrgAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count is the size of the group's platform list, so a group with no
            // platforms shows no children.
            return getGroup(groupPosition).getPlatList().size();
        }

        @Override
        public OrgPlatInfo getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public OrgPlatInfo.PlatInfo getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).getPlatList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, so getChildId's ids only tell children apart within one
            // group.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private class GroupHolder {
            TextView nameView;
            View arrowView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            View result = convertView;
            // View-holder pattern: a new row is inflated only when there is no view to reuse, and
            // its views are cached in the tag. AutoLayoutUtils.layoutView runs only on freshly
            // inflated rows.
            if (result == null) {
                holder = new GroupHolder();
                result = inflater.inflate(R.layout.item_tiered_medical_ref_org_group, parent ,false);
                holder.nameView = (TextView) result.findViewById(R.id.tv_name_group);
                holder.arrowView = result.findViewById(R.id.v_arrow);
                result.setTag(holder);

                AutoLayoutUtils.layoutView(result);
            } else {
                holder = (GroupHolder) result.getTag();
            }

            OrgPlatInfo info = getGroup(groupPosition);
            holder.nameView.setText(info.getOrgShortName());
            // Sets the arrow from the current expanded state every time, so reused rows never keep
            // a stale arrow.
            if (isExpanded) {
                holder.arrowView.setBackgroundResource(R.drawable.yb_arrow_up);
            } else {
                holder.arrowView.setBackgroundResource(R.drawable.yb_arrow_down);
            }
            return result;
        }

        private class ChildHolder{
            TextView nameView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            View result = convertView;
            if (result == null) {
                holder = new ChildHolder();
                result = inflater.inflate(R.layout.item_tiered_medical_ref_org, parent, false);
                holder.nameView = (TextView) result.findViewById(R.id.tv_name);
                result.setTag(holder);
                AutoLayoutUtils.layoutView(result);
            } else {
                holder = (ChildHolder) result.getTag();
            }

            OrgPlatInfo.PlatInfo info = getChild(groupPosition, childPosition);
            holder.nameView.setText(info.getPlatName());
            return result;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private ExpandableOrgAdapter adapter;

    private void loadData() {
        OrgPlatListRequest request = new OrgPlatListRequest(this);
        request.setCallback(new ApiRequest.RequestCallback2<List<OrgPlatInfo>>() {
            @Override
            public void onSuccess(String code, String info, List<OrgPlatInfo> data) {
                adapter.setGroups(data);
                if (adapter.getGroupCount() > 0) {
                    // Expands the first organisation after each load so its platforms show at
                    // once. This is skipped when the list is empty.
                    expandableListView.expandGroup(0);
                }
            }

            @Override
            public void onFailure(String code, String info, int status) {
                showShortToastText(info);
            }
        });
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // When the request is cancelled, the empty layout is redrawn.
                emptyLayout.invalidate();
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initData() {
        adapter = new ExpandableOrgAdapter(this);
        expandableListView.setAdapter(adapter);

        loadData();
    }

    @Override
    protected void initEvents() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                final View arrowView = v.findViewById(R.id.v_arrow);
                // Runs before the list toggles the group, so a group that is collapsed now gets
                // the up arrow it will need once expanded.
                if (!parent.isGroupExpanded(groupPosition)) {
                    arrowView.setBackgroundResource(R.drawable.yb_arrow_up);
                } else {
                    arrowView.setBackgroundResource(R.drawable.yb_arrow_down);
                }
                // Returning false lets the list go ahead with its default expand or collapse.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A new intent carries only these three extras. SelectRecOrgActivity reads platId
                // and orgId from it and sends the intent on to its search screen.
                Intent intent = new Intent(SelectRefOrgActivity.this, SelectRecOrgActivity.class);
                OrgPlatInfo group = adapter.getGroup(groupPosition);
                intent.putExtra("orgId", group.getOrgId());
                intent.putExtra("orgShortName", group.getOrgShortName());
                // Picks the same platform that adapter.getChild returns for this position.
                OrgPlatInfo.PlatInfo child = group.getPlatList().get(childPosition);
                intent.putExtra("platId", child.getPlatId());
                startActivityForResult(intent,0);
                return false;
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the whole load when the empty layout's broken-network view is clicked.
                loadData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves this list open for another choice.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.tiered_medical_select_ref, true);
        expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.elv_main);
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        // The empty layout shows while the adapter has no groups, including before the first load
        // finishes.
        expandableListView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_ref_org;
    }
}
