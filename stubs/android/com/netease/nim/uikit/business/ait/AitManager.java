/* Stand-in for the NetEase UIKit (not served by any registry): the @-mentions typed in the input panel. The stand-in
 * has no team-member picker, so only robots inserted by insertAitRobot are mentioned. */
package com.netease.nim.uikit.business.ait;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;

public class AitManager implements TextWatcher {

    private String robotAccount;
    private String robotName;
    private AitTextChangeListener listener;

    /** teamId: the team whose members may be mentioned, or null; robot: whether robots may be. */
    public AitManager(Context context, String teamId, boolean robot) {
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        this.listener = listener;
    }

    /** The team members mentioned: none without a member picker. */
    public List<String> getAitTeamMember() {
        return new ArrayList<>();
    }

    public String getAitRobot() {
        return robotAccount;
    }

    /** text without the mention of robotAccount. */
    public String removeRobotAitString(String text, String robotAccount) {
        return robotName == null || !robotAccount.equals(this.robotAccount) ? text : text.replace("@" + robotName + " ", "");
    }

    /** Mentions the robot: "@name " goes into the input at start. */
    public void insertAitRobot(String account, String name, int start) {
        robotAccount = account;
        robotName = name;
        String text = "@" + name + " ";
        if (listener != null) {
            listener.onTextAdd(text, start, text.length());
        }
    }

    public void reset() {
        robotAccount = null;
        robotName = null;
    }

    /** No picker is started here, so there is no result to read. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
