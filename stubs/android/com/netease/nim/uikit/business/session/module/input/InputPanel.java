/* Stand-in for the NetEase UIKit (not served by any registry): the bottom of a chat screen, made of plain views added
 * to the root: a text box with a send button (a text message goes to ModuleProxy.sendMessage) and a
 * row with a button per action. */
package com.netease.nim.uikit.business.session.module.input;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.ait.AitTextChangeListener;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class InputPanel implements AitTextChangeListener {

    private Container container;
    private final List<BaseAction> actions;
    private final LinearLayout view;
    private final EditText editText;
    private final LinearLayout actionsLayout;
    private IMMessage replyMessage;

    public InputPanel(Container container, View root, List<BaseAction> actions) {
        this.container = container;
        this.actions = new ArrayList<>(actions);
        Context context = root.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout textRow = new LinearLayout(context);
        editText = new EditText(context);
        textRow.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText(R.string.input_panel_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        textRow.addView(sendButton);
        view.addView(textRow);
        actionsLayout = new LinearLayout(context);
        view.addView(actionsLayout);
        ((ViewGroup) root).addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        showActions();
    }

    private void sendText() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        if (container.proxy.sendMessage(message)) {
            editText.setText("");
        }
    }

    /** One button per action, in order; each action learns its place and session. */
    private void showActions() {
        actionsLayout.removeAllViews();
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            action.setContainer(container);
            action.setIndex(i);
            ImageButton button = new ImageButton(view.getContext());
            button.setImageResource(action.getIconResId());
            button.setContentDescription(view.getContext().getString(action.getTitleId()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            actionsLayout.addView(button);
        }
    }

    /** The stand-in has no sticker board; the actions come with the constructor. */
    public void setCustomization(SessionCustomization customization) {
    }

    /** Now for another session: the input and the reply are cleared. */
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        editText.setText("");
        replyMessage = null;
        showActions();
    }

    /** Robot mode: text only, no actions. */
    public void switchRobotMode(boolean isRobot) {
        actionsLayout.setVisibility(isRobot ? View.GONE : View.VISIBLE);
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public void addAction(BaseAction action) {
        if (!actions.contains(action)) {
            actions.add(action);
            showActions();
        }
    }

    public void removeAction(BaseAction action) {
        if (actions.remove(action)) {
            showActions();
        }
    }

    /** No voice recording in the stand-in. */
    public boolean isRecording() {
        return false;
    }

    public IMMessage getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(IMMessage replyMessage) {
        this.replyMessage = replyMessage;
    }

    public void resetReplyMessage() {
        replyMessage = null;
    }

    public void addAitTextWatcher(AitManager aitManager) {
        editText.addTextChangedListener(aitManager);
    }

    /** Hides the keyboard; true when a panel was closed, which never happens as the actions row stays. */
    public boolean collapse(boolean immediately) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        return false;
    }

    public int getEditSelectionStart() {
        return editText.getSelectionStart();
    }

    @Override
    public void onTextAdd(String content, int start, int length) {
        editText.getEditableText().insert(start, content);
    }

    /** Nothing is recorded or played, so nothing stops. */
    public void onPause() {
    }

    public void onDestroy() {
    }

    /** A result tagged by BaseAction.makeRequestCode goes back to that action with its own code. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
