package com.zenvator.nim;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.consult.TemplateReplyActivity;

public class TemplateReplyAction extends BaseAction {

    public TemplateReplyAction() {
        super(R.drawable.message_plus_template_selector, R.string.input_panel_template);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 9 is the template picker. The chosen text comes back in the "content" extra and
        // is sent as a plain text message to the current session; a cancelled pick brings none.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("content");
            IMMessage message = MessageBuilder.createTextMessage(getAccount(), getSessionType(), content);
            sendMessage(message);
        }
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), TemplateReplyActivity.class);
        // makeRequestCode(9) tags the request so the session routes the result back to this action
        // with code 9.
        getActivity().startActivityForResult(intent, makeRequestCode(9));
    }
}
