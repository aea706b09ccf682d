// Stand-in for the maker's SDK: one transfer of a conversation.
package cn.lorrolor.transferandInvite.imp;

public class NTransferBean {
    private String converId;
    private String taskId;

    public String getConverId() {
        return converId;
    }

    public void setConverId(String converId) {
        this.converId = converId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
