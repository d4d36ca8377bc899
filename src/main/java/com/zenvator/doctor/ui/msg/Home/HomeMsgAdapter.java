package com.zenvator.doctor.ui.msg.Home;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.userconfig.UserConfig;
import app.util.DateUtils;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.CircleImageView;

/**
 * 消息适配器
 */
public class HomeMsgAdapter extends SimpleCursorAdapter {

    private UserConfig msgHelper = UserConfig.getInstance();

    private int dateIndex;          // 时间位
    private int titleIndex;      // 标题
    private int descIndex;  // 内容
    private int readCountIndex;  // 未读数量
    private int imgIndex;          // 头像图片
    private int bizTypeIndex;  // 消息类型
    private int customerIdIndex;    // 客户id


    public HomeMsgAdapter(Context context) {
        // Flag 2 is FLAG_REGISTER_CONTENT_OBSERVER. The cursor starts null and arrives later
        // through changeCursor.
        super(context, R.layout.item_msg, null, new String[]{"msg_desc","msg_title"}, new int[]{R.id.tv_content,R.id.tv_title}, 2);

    }
    /**
     * Indices are cached per cursor so bindView needs no name lookups. A null cursor keeps the
     * previous indices. getColumnIndex gives -1 for an absent column.
     */
    private void cacheColumnIndexes(Cursor c) {
        if (null == c) {
            return;
        }
        dateIndex = c.getColumnIndex("date");
        c.getColumnIndex("msg_id");
        descIndex = c.getColumnIndex("msg_desc");
        bizTypeIndex = c.getColumnIndex("msg_biz_type");
        titleIndex = c.getColumnIndex("msg_title");
        readCountIndex = c.getColumnIndex("readcount");
        c.getColumnIndex("im_id");
        customerIdIndex = c.getColumnIndex("customer_id");
        imgIndex = c.getColumnIndex("img");
        c.getColumnIndex("sender");
        c.getColumnIndex("mime_type");
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        //内容
        String content;
        //图片路径
        String imgUrl = "";
        //图片值
        int imgValue = 0;
        //未读数量
        int unreadCount;
        //是否显示蓝点
        boolean showUnreadPoint;
        ViewHolder holder = (ViewHolder) view.getTag();
        //内容
        content = cursor.getString(descIndex);
        holder.contentView.setText(content);
        //时间
        String date = cursor.getString(dateIndex);
        // The date column must hold a numeric string, because any other non-empty text makes
        // Long.parseLong throw. A null or empty date shows blank.
        holder.dateView.setText(TextUtils.isEmpty(date) ? "" : DateUtils.formatRelativeTime(Long.parseLong(date), true));
        //消息类型
        int bizType = cursor.getInt(bizTypeIndex);
        //是否显示图片边框
        boolean drawBorder;
        //如果是个人消息
        if (bizType == 0) {
            //标题
            holder.titleView.setText(cursor.getString(titleIndex));
            drawBorder = true;
            //获取头像链接
            imgUrl = msgHelper.getDownloadUrl(cursor.getString(customerIdIndex), 0, cursor.getString(imgIndex));
            imgValue = R.drawable.yb_default_patient;
        } else {
            drawBorder = false;
            //加载头像资源id
            imgValue = msgHelper.getAvatarResId(bizType);
            //标题
            holder.titleView.setText(msgHelper.getMessageTitle(bizType));
        }
        ImageLoader.loadImage(holder.avatarView,imgUrl,imgValue);
        holder.avatarView.setDrawBorder(drawBorder);
        //未读数量
        unreadCount = cursor.getInt(readCountIndex);
        //类型0、9、10不更新未读提示
        if (bizType != 0 && bizType != 9 && bizType != 10) {
            showUnreadPoint = unreadCount != 0;
            //设置蓝点
            holder.unreadPointView.setVisibility(showUnreadPoint ? View.VISIBLE : View.GONE);
            holder.unreadCountView.setVisibility(View.GONE);
        }


    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Indices are refreshed whenever the cursor is swapped, and bindView reads every column
        // through them.
        cacheColumnIndexes(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = (CircleImageView) view.findViewById(R.id.iv_img);
        holder.unreadCountView = (TextView) view.findViewById(R.id.tv_unread_count);
        holder.unreadPointView = (TextView) view.findViewById(R.id.tv_unread_point);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.dateView = (TextView) view.findViewById(R.id.tv_date);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
        view.setTag(holder);
        // This runs once per inflated row, and recycled rows reuse the result.
        AutoLayoutUtils.layoutView(view);
        return view;
    }

    private class ViewHolder {

        //头像
        private CircleImageView avatarView;

        //未读数量
        private TextView unreadCountView;

        private TextView unreadPointView;

        //标题
        private TextView titleView;

        //消息时间
        private TextView dateView;

        //内容
        private TextView contentView;


    }
}
