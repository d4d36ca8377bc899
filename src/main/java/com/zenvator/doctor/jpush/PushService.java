/*
 * JPush's JCommonService subclassed in this app's package, with no added behaviour.
 */
package com.zenvator.doctor.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
