/*
 * Hosts a YbRecentContactsFragment for one session group and titles the screen by that group;
 * start is how the recent-contacts list opens a group from its summary rows. The intent's "cType"
 * extra chooses the title, and the whole extras bundle is handed on to the fragment. For group 4
 * it also shows a guide image and a right-hand button that opens AddDoctorActivity.
 */
package com.zenvator.nim;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.DeviceUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.doctor.AddDoctorActivity;

/**
 * 会话清单界面
 */
public class YbSessionListActivity extends BaseActivity {

    public static void start(Context context, int cType){
        Intent intent = new Intent();
        intent.putExtra("cType", cType);
        intent.setClass(context, YbSessionListActivity.class);
        context.startActivity(intent);
    }

    private TextView rightTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.yb_nim_session_list_activity;
    }

    @Override
    protected void initViews() {
        rightTextView = (TextView)findViewById(R.id.tvRight);
        rightTextView.setText(R.string.find_doctor);

    }

    @Override
    protected void initData() {

        //根据cType展示不同的标题
        int cType = getIntent().getIntExtra("cType", 1);
        int resId = 0;

        switch (cType){
            case 3: {
                resId = R.string.msg_hz;
                break;
            }
            case 5: {
                resId = R.string.msg_dy;
                break;
            }
            case 6: {
                resId = R.string.msg_jz;
                break;
            }
            case 4: {
                resId = R.string.doctor_contacts;
                rightTextView.setVisibility(View.VISIBLE);

                showGuide(DeviceUtils.getStringArrayItem(this,R.array.guide_key,5), R.drawable.guid_contact);
                break;
            }
            default: {}
        }
        setTitleRes(resId,true);

        //根据传入的cType加载不同的YbRecentContactsFragment
        Fragment fragment = new YbRecentContactsFragment();
        // Passing the intent extras on gives the fragment the cType it reads from getArguments.
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.l_container, fragment);
        try{
            // Any exception from the commit is printed and ignored.
            transaction.commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvents() {
        // The click handler is set for every group, but only the cType 4 branch of initData makes
        // the button visible.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), AddDoctorActivity.class));
            }
        });
    }

}
