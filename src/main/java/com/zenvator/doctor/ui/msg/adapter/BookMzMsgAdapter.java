/*
 * Turns a list of MzBean records into recycled list rows whose visible sections, badge, title and
 * colours depend on each record's numeric state. getView inflates a row once, caches its child
 * views in a ViewHolder tag, writes the relative handle time, then dispatches on getState() to one
 * bind method per state value. Each bind method toggles the same six optional sections, sets the
 * badge and title, and calls bindCommonInfo, which fills the shared sheet fields and picks grey or
 * normal text colour. States 1 and 4 route apply and refuse taps to the ItemClickListener with the
 * row position. updateItem swaps in a changed record by mzId and moves it to the top.
 */
package com.zenvator.doctor.ui.msg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DateUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.ItemClickListener;

//门诊预约消息
public class BookMzMsgAdapter  extends ArrayAdapter<MzBean> {

    /**
     * Created once from the constructor's context and reused for every row inflation in getView.
     */
    private LayoutInflater inflater;

    /**
     * Receives apply and refuse taps for states 1 and 4; it may be null, in which case taps are
     * ignored.
     */
    private ItemClickListener itemListener;

    //已过期颜色
    private int timeoutColor;

    /**
     * Colour for rows in any state other than 6, 8 and 9.
     */
    private int normalColor;

    /**
     * The layout id passed to super is only ArrayAdapter's default; getView inflates the same
     * layout itself, so the two ids must stay in sync. The adapter starts empty and is filled
     * through ArrayAdapter's add methods.
     */
    public BookMzMsgAdapter(Context context, ItemClickListener listener) {
        super(context, R.layout.item_second_book_mz_msg);
        this.itemListener = listener;
        inflater = LayoutInflater.from(context);

        // Both colours are resolved once here, so getView does no resource lookups per row.
        timeoutColor = context.getResources().getColor(R.color.yb_timeout_gray);

        normalColor = context.getResources().getColor(R.color.yb_black);
    }

    /**
     * Replaces the first stored record whose mzId equals the new item's and moves the replacement
     * to the top: with records A, B, C and a new B', the list becomes B', A, C. If no record
     * matches, nothing is added. Removing inside the loop is harmless only because the break stops
     * iteration right after the indices shift.
     */
    public void updateItem(MzBean item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < getCount(); i++) {
            MzBean orgItem = getItem(i);
            if (!item.getMzId().equals(orgItem.getMzId())) {
                continue;
            }

            // By default remove and insert each notify the attached list, so the row moves on
            // screen without a separate notifyDataSetChanged call.
            remove(orgItem);
            insert(item, 0);
            break;
        }
    }

    /**
     * Holds a row's child views, looked up once per inflated row and stored as that row's tag, so
     * recycled rows skip findViewById.
     */
    private class ViewHolder {
        /** 时间*/
        TextView timeText;
        /** 标题*/
        TextView titleText;
        /** 详单视图*/
        LinearLayout sheetLayout;
        /** 申请详单说明*/
        TextView descText;
        /** 患者姓名*/
        TextView patientNameText;
        /** 医生姓名*/
        TextView doctorNameText;
        /** 就诊时间*/
        TextView appointTimeText;
        /** 就诊地址*/
        TextView addressText;
        /** 患者要求*/
        TextView remarkText;
        /** 理由详情*/
        TextView reasonText;
        /** 结果详情*/
        TextView resultText;
        /** 处理项*/
        View dealView;
        /** 拒绝*/
        TextView refuseText;
        /** 申请*/
        TextView applyText;
        /** 原因标签*/
        TextView reasonLabel;
        /** 原因Layout*/
        LinearLayout reasonLayout;
        /** 结果Layout*/
        LinearLayout resultLayout;
        /**状态*/
        TextView stateText;
    }

    /**
     * Rows are recycled, so every bind method must set all visibilities and texts it relies on;
     * anything left unset still shows the previous row's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against parent without attaching gives the root the list's layout params;
            // the ListView attaches the row itself.
            convertView = inflater.inflate(R.layout.item_second_book_mz_msg, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.stateText = (TextView)convertView.findViewById(R.id.tv_state);
            // sheet view
            holder.sheetLayout = (LinearLayout)convertView.findViewById(R.id.layout_sheet);
            holder.patientNameText = (TextView) convertView.findViewById(R.id.tv_sheet_patientname_content);
            holder.doctorNameText = (TextView) convertView.findViewById(R.id.tv_sheet_doctorname_content);
            holder.appointTimeText = (TextView) convertView.findViewById(R.id.tv_sheet_time_content);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_sheet_address_content);
            holder.remarkText = (TextView)convertView.findViewById(R.id.tv_sheet_remark_content);
            //reason
            holder.descText = (TextView) convertView.findViewById(R.id.tv_sheet_desc);
            holder.reasonLayout = (LinearLayout)convertView.findViewById(R.id.llayout_reason);
            holder.reasonLabel = (TextView)convertView.findViewById(R.id.tv_sheet_reason_lable);
            holder.reasonText = (TextView) convertView.findViewById(R.id.tv_sheet_reason_content);
            //result
            holder.resultLayout = (LinearLayout)convertView.findViewById(R.id.llayout_result);
            holder.resultText = (TextView)convertView.findViewById(R.id.tv_sheet_result);
            //deal
            holder.dealView = convertView.findViewById(R.id.ll_view_deal);
            holder.refuseText = (TextView) convertView.findViewById(R.id.tv_refuse);
            holder.applyText = (TextView) convertView.findViewById(R.id.tv_apply);
            //mark as tag
            convertView.setTag(holder);

            //自动适配布局
            AutoLayoutUtils.layoutView(convertView);
        } else {
            // A recycled row was already adapted by AutoLayoutUtils when first inflated, so only
            // the cached holder is fetched here.
            holder = (ViewHolder) convertView.getTag();
        }
        //填充数据
        MzBean item = getItem(position);
        //时间
        holder.timeText.setText(DateUtils.formatRelativeString(item.getHandleTime(), false));
        //点击事件
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // itemListener is read at tap time, so a null listener just swallows the tap. v is
                // the tapped apply or refuse text, letting the receiver tell the two apart, and
                // position is the one captured when this row was bound.
                if (itemListener != null) {
                    itemListener.onItemClick(v, position);
                }
            }
        };
        // Each state value picks exactly one bind method. Only states 1 and 4 show the deal
        // buttons, so only they attach the click listener; in other states the buttons may keep a
        // listener from an earlier binding but stay hidden. A state outside 1 to 12 matches no
        // case and leaves the recycled row's sections as they were.
        int itemState = item.getState();
        switch (itemState) {
            case 6:
                bindExpiredGrey(holder, item);
                break;
            case 5:
                bindCanceled(holder, item);
                break;
            case 3:
                bindSuccess(holder, item);
                break;
            case 4:
                bindWaitReason(holder, item);
                holder.applyText.setOnClickListener(listener);
                holder.refuseText.setOnClickListener(listener);
                break;
            case 2:
                bindWaiting(holder, item);
                break;
            // State 1 hides the sheet but shows the deal buttons, while state 4 shows both.
            case 1:
                bindPendingApply(holder, item);
                holder.applyText.setOnClickListener(listener);
                holder.refuseText.setOnClickListener(listener);
                break;
            case 7:
                bindCanceledApply(holder, item);
                break;
            case 8:
                bindExpiredApply(holder, item);
                break;
            case 9:
                bindExpiredOrder(holder, item);
                break;
            // States 10 and 2 render the same way: green badge, waiting text and the result field.
            case 10:
                bindConfirmed(holder, item);
                break;
            // States 11 and 12 hide the badge entirely, so their bind methods set no badge
            // background.
            case 11:
                bindApplyOnly(holder, item);
                break;
            case 12:
                bindOrderReason(holder, item);
                break;
        }
        return convertView;
    }

    /**
     * Fills the sheet fields shared by every state and recolours the text; every bind method calls
     * it. It sets only colours, never text, on the title, desc, reason and result views, so
     * callers may set those texts before or after it, as bindWaiting and bindExpiredGrey do. For
     * bookType 1 the name reads as the friend name followed by the patient name in full-width
     * parentheses via param_parent; a bookType other than 0 or 1 leaves the recycled name in
     * place.
     */
    private void bindCommonInfo(ViewHolder holder, MzBean item) {
        //医生姓名
        holder.doctorNameText.setText(item.getDoctorName());
        //时间
        holder.appointTimeText.setText(
                DateUtils.formatDisplayDate(getContext(), item.getFaceTime(), "1".equals(item.getIsHour())));
        //地址
        holder.addressText.setText(item.getAddress());
        //备注
        if (!TextUtils.isEmpty(item.getRemark())) {
            holder.remarkText.setText(item.getRemark());
        } else {
            // A null or empty remark shows the yb_wu placeholder string instead of a blank field.
            holder.remarkText.setText(R.string.yb_wu);
        }
        //预约类型
        if (item.getBookType() == 0) {
            //预约自身
            holder.patientNameText.setText(item.getPatientName());
        } else if (item.getBookType() == 1) {
            //预约朋友
            holder.patientNameText.setText(
                    item.getFriendName() + "（" + getContext().getString(R.string.param_parent, item.getPatientName()) + "）");
        }

        // States 6, 8 and 9 grey out every text view, and all other states reset them to normal.
        // Both branches set the same eleven views, so a greyed row that is recycled never carries
        // grey text into a live state.
        int itemState = item.getState();
        switch (itemState) {
            case 6:
            case 9:
            case 8:
                //患者姓名
                holder.patientNameText.setTextColor(timeoutColor);
                //医生名称
                holder.doctorNameText.setTextColor(timeoutColor);
                //时间
                holder.appointTimeText.setTextColor(timeoutColor);
                //地址
                holder.addressText.setTextColor(timeoutColor);
                //备注
                holder.remarkText.setTextColor(timeoutColor);

                holder.titleText.setTextColor(timeoutColor);
                holder.descText.setTextColor(timeoutColor);
                holder.reasonText.setTextColor(timeoutColor);
                holder.reasonLabel.setTextColor(timeoutColor);
                holder.resultText.setTextColor(timeoutColor);

                break;
            default:
                //患者姓名
                holder.patientNameText.setTextColor(normalColor);
                //医生名称
                holder.doctorNameText.setTextColor(normalColor);
                //时间
                holder.appointTimeText.setTextColor(normalColor);
                //地址
                holder.addressText.setTextColor(normalColor);
                //备注
                holder.remarkText.setTextColor(normalColor);

                holder.titleText.setTextColor(normalColor);
                holder.descText.setTextColor(normalColor);
                holder.reasonText.setTextColor(normalColor);
                holder.reasonLabel.setTextColor(normalColor);
                holder.resultText.setTextColor(normalColor);

                break;
        }
    }

    //等待回复
    private void bindWaitReason(ViewHolder holder, MzBean item) {
        // State 4 shows the sheet, description, reason and deal buttons with a yellow badge. Like
        // every bind method, it sets all six toggled sections first, since a recycled row may come
        // from any state.
        holder.sheetLayout.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.reasonLayout.setVisibility(View.VISIBLE);
        holder.resultLayout.setVisibility(View.GONE);
        holder.dealView.setVisibility(View.VISIBLE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_yellow);

        bindCommonInfo(holder, item);

        holder.titleText.setText(R.string.yb_consult_face_order);
        holder.stateText.setText(R.string.yb_consult_face_wait);
        holder.reasonText.setText(item.getReason());
        holder.descText.setText(item.getMsgDesc());
    }

    //成功
    private void bindSuccess(ViewHolder holder, MzBean item) {
        // State 3 puts the message description into the result field rather than the result value.
        // It hides desc and reason without clearing their text.
        holder.sheetLayout.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.GONE);
        holder.reasonLayout.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_blue);

        bindCommonInfo(holder, item);

        holder.titleText.setText(R.string.yb_consult_face_order);
        holder.stateText.setText(R.string.yb_consult_face_success);
        holder.resultText.setText(item.getMsgDesc());
    }

    //取消
    private void bindCanceled(ViewHolder holder, MzBean item) {
        // State 5 is the one live state that shows desc, reason and result together; the red badge
        // marks it as cancelled.
        holder.sheetLayout.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.reasonLayout.setVisibility(View.VISIBLE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_red);

        bindCommonInfo(holder, item);

        holder.titleText.setText(R.string.yb_consult_face_order);
        holder.stateText.setText(R.string.yb_consult_face_canceled);
        holder.descText.setText(item.getMsgDesc());
        holder.reasonText.setText(item.getReason());
        holder.resultText.setText(item.getResult());
    }

    //等待回复
    private void bindPendingApply(ViewHolder holder, MzBean item) {
        // The sheet stays hidden, but bindCommonInfo still fills and recolours its fields.
        holder.sheetLayout.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.reasonLayout.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.GONE);
        holder.dealView.setVisibility(View.VISIBLE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_yellow);

        bindCommonInfo(holder, item);
        holder.titleText.setText(R.string.book_mz_apply);
        holder.stateText.setText(R.string.yb_consult_face_wait);
        holder.descText.setText(item.getMsgDesc());
    }

    //等待处理
    private void bindWaiting(ViewHolder holder, MzBean item) {
        // The result text is set before bindCommonInfo. The order is free, because bindCommonInfo
        // only colours resultText.
        holder.sheetLayout.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.GONE);
        holder.reasonLayout.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_green);

        holder.titleText.setText(R.string.yb_consult_face_order);
        holder.stateText.setText(R.string.yb_consult_face_waiting);
        holder.resultText.setText(item.getResult());

        bindCommonInfo(holder, item);
    }

    //过期灰色
    private void bindExpiredGrey(ViewHolder holder, MzBean item) {
        // State 6 puts the message description in the result field, as state 3 does, and
        // bindCommonInfo greys its text.
        holder.sheetLayout.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.GONE);
        holder.reasonLayout.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_grey);

        holder.titleText.setText(R.string.yb_consult_face_order);
        holder.stateText.setText(R.string.yb_expired);
        holder.resultText.setText(item.getMsgDesc());

        bindCommonInfo(holder, item);
    }

    //取消
    private void bindCanceledApply(ViewHolder holder, MzBean item) {
        // State 7 is an apply-titled cancelled row: sheet hidden, description and result shown,
        // red badge. It is not in the grey set, so it keeps normal colours.
        holder.sheetLayout.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.reasonLayout.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_red);

        bindCommonInfo(holder, item);

        holder.titleText.setText(R.string.book_mz_apply);
        holder.stateText.setText(R.string.yb_consult_face_canceled);
        holder.descText.setText(item.getMsgDesc());
        holder.resultText.setText(item.getResult());
    }

    //过期
    private void bindExpiredApply(ViewHolder holder, MzBean item) {
        // State 8 is the apply-titled counterpart of state 9; its text turns grey because 8 is in
        // bindCommonInfo's timeout set.
        holder.sheetLayout.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.reasonLayout.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_grey);

        bindCommonInfo(holder, item);

        holder.titleText.setText(R.string.book_mz_apply);
        holder.stateText.setText(R.string.yb_expired);
        holder.descText.setText(item.getMsgDesc());
        holder.resultText.setText(item.getResult());
    }

    //过期
    private void bindExpiredOrder(ViewHolder holder, MzBean item) {
        // State 9 shows the same sections as state 5, but with the grey expired badge and greyed
        // text.
        holder.sheetLayout.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.reasonLayout.setVisibility(View.VISIBLE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_grey);

        bindCommonInfo(holder, item);

        holder.titleText.setText(R.string.yb_consult_face_order);
        holder.stateText.setText(R.string.yb_expired);
        holder.descText.setText(item.getMsgDesc());
        holder.reasonText.setText(item.getReason());
        holder.resultText.setText(item.getResult());
    }

    //等待确认
    private void bindConfirmed(ViewHolder holder, MzBean item) {
        // State 10 leaves desc and reason hidden and shows only the sheet and the result under a
        // green waiting badge.
        holder.sheetLayout.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.GONE);
        holder.reasonLayout.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setBackgroundResource(R.drawable.yb_sheet_item_state_green);

        bindCommonInfo(holder, item);

        holder.titleText.setText(R.string.yb_consult_face_order);
        holder.stateText.setText(R.string.yb_consult_face_waiting);
        holder.resultText.setText(item.getResult());
    }

    //原因
    private void bindOrderReason(ViewHolder holder, MzBean item) {
        // State 12 hides stateText, so its stale text and background from a recycled row never
        // show.
        holder.sheetLayout.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.reasonLayout.setVisibility(View.VISIBLE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.GONE);

        bindCommonInfo(holder, item);

        holder.descText.setText(item.getMsgDesc());
        holder.titleText.setText(R.string.yb_consult_face_order);
        holder.reasonText.setText(item.getReason());
        holder.resultText.setText(item.getResult());
    }

    //回复状态
    private void bindApplyOnly(ViewHolder holder, MzBean item) {
        // State 11 is apply-titled like states 1, 7 and 8, but has no badge and no deal buttons;
        // it shows only the description and result.
        holder.sheetLayout.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.reasonLayout.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.VISIBLE);
        holder.dealView.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.GONE);

        bindCommonInfo(holder, item);

        holder.titleText.setText(R.string.book_mz_apply);
        holder.descText.setText(item.getMsgDesc());
        holder.resultText.setText(item.getResult());
    }

}
