/*
 * Callback contract through which a core component reports visitor list refreshes, remote notices,
 * being forced offline, and whether the long connection was set up.
 */
package com.norvonix.core;

import com.norvonix.conversation.bean.VistorBean;

import java.util.List;

public interface OnWaiterCoreListener {
    /**
     * 对访客列表进行刷新，方便显示
     *
     * @param visitBeans-需要刷新的对象bean（左侧访客列表）
     */
    void notifyRefreshUI(List<VistorBean> visitBeans);

    /**
     * 远程通知用户信息
     *
     * @param type 通知类型
     */
    void remoteNotifyUserInformation(int type);

    /**
     * 被顶下线时回调
     */
    void clientOffline();

    /**
     * 建立长连接失败
     */
    void onIM_FAILED();

    /**
     * 建立长连接成功
     */
    void onIM_OK();
}
