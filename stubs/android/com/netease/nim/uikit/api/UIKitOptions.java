/* Stand-in for the NetEase UIKit (not served by any registry): what the chat screens offer. The stand-in has no read
 * receipts, teams or robots, so all are off. */
package com.netease.nim.uikit.api;

public class UIKitOptions {

    public boolean shouldHandleReceipt;
    /** @-mentions in the input; aitTeamMember: of team members, aitIMRobot: of robots. */
    public boolean aitEnable;
    public boolean aitTeamMember;
    public boolean aitIMRobot;
}
