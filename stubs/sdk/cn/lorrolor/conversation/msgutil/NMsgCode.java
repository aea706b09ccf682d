// Stand-in for the maker's SDK: this stand-in's own number for each notice of the live connection.
package cn.lorrolor.conversation.msgutil;

public class NMsgCode {
    public static final int remoteNotifySendMessage = 101;
    public static final int remoteNotifyConversationInformation = 102;
    public static final int remoteNotifyConversationList = 103;
    public static final int remoteNotifyConversationMemberInfo = 104;
    public static final int remoteNotifyConversationTerminated = 105;
    public static final int remoteNotifyOnPredictMessage = 106;
    public static final int remoteNotifyQueueInformation = 107;
    public static final int remoteNotifyUserInformation = 108;
    public static final int remoteNotifyInviteConversationEvaluation = 109;
    public static final int remoteNotifySystemMessage = 110;
    public static final int remoteNotifyUserHistoryConversations = 111;
    public static final int remoteNotifyGetGroupListResult = 112;
    public static final int remoteNotifyGetGroupUsersResult = 113;
    public static final int remoteNotifyCooperate = 114;
    public static final int remoteNotifyCooperateResult = 115;
}
