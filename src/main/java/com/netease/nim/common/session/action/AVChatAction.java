/*
 * An input-panel button that starts an outgoing AVChatKit call to the chat's peer. The AVChatType
 * passed to the constructor picks the icon, the label and the call type that is sent.
 */
package com.netease.nim.common.session.action;

import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zenvator.doctor.gyt.R;

/**
 * Input-panel action that calls the chat's peer, by voice or by video.
 */
public class AVChatAction extends BaseAction {

    private final AVChatType avChatType;

    public AVChatAction(AVChatType avChatType) {
        // Only AUDIO gets the audio icon and label; any other type gets the video ones.
        super(avChatType == AVChatType.AUDIO ? R.drawable.message_plus_audio_chat_selector : R.drawable.message_plus_video_chat_selector,
                avChatType == AVChatType.AUDIO ? R.string.input_panel_audio_call : R.string.input_panel_video_call);
        this.avChatType = avChatType;
    }

    @Override
    public void onClick() {
        // The callee's display name is looked up as a one-to-one (P2P) title, whatever the session
        // type.
        AVChatKit.outgoingCall(getActivity(), getAccount(), UserInfoHelper.getUserTitleName(getAccount(), SessionTypeEnum.P2P),
                avChatType.getValue(), AVChatActivity.FROM_INTERNAL);
    }
}
