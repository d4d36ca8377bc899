/* Stand-in for the NetEase UIKit (not served by any registry): picks a video with the system picker and sends it as a video message. */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;

public class VideoAction extends BaseAction {

    public VideoAction() {
        super(android.R.drawable.ic_media_play, R.string.input_panel_video);
    }

    @Override
    public void onClick() {
        getActivity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), makeRequestCode(1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sendMessage(MessageBuilder.createVideoMessage(getAccount(), getSessionType(), new File(data.getData().getPath())));
        }
    }
}
