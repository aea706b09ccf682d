/*
 * Process-wide holder for an unread message count and one callback that receives counts; nothing
 * in this class changes msgNum or invokes the callback.
 */
package com.norvonix.conversation.unreadmsg;

/**
 * 用来监听未读消息数的变化，并通过接口回调通知使用方
 */
public class LorrolorUnreadmsgNum {
    private static LorrolorUnreadmsgNum instance;
    public int msgNum = 0;//未读消息数
    public NotifyMsgNum msgNumListener;//定义接口，处理未读消息气泡显示
    public interface NotifyMsgNum {
        void onNotifyMsgNum(int num);
    }

    private LorrolorUnreadmsgNum() {
    }

    /**
     * 单例实现
     */
    public static LorrolorUnreadmsgNum getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (instance == null) {
            instance = new LorrolorUnreadmsgNum();
        }
        return instance;
    }
    /**
     * 设置监听
     */
    public void setMsgNumListener(NotifyMsgNum msgNumListener) {
        this.msgNumListener = msgNumListener;
    }
}
