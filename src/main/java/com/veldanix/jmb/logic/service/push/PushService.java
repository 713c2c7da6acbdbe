/*
 * Empty subclass of JPush's JCommonService; it inherits every behavior unchanged.
 */
package com.veldanix.jmb.logic.service.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService{
}
