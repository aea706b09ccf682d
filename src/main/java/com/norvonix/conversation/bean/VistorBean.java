/*
 * Serializable record of one visitor's conversation state, kept in public mutable fields, whose
 * toString writes every instance field into a JSON object string.
 */
package com.norvonix.conversation.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 访客信息类
 */
public class VistorBean implements Serializable {
	
	/**
	 * A fixed serialization version; if it is changed, instances serialized with the old value no
	 * longer deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String userName;// 访客名字
	public int chatstatus;// 聊天状态
	public String converId;// 会话id
	public String lastMsg;// 最后一条消息内容
	public String msgid = "";// 消息id
	public String pagetitle;// 当前访客浏览页面名称
	public String url;// 当前访客浏览页面地址
	public String source = "app";// 当前会话来源
	public int unReadMsgNum;// 未读消息数
	/**
	 * Starts as the construction time of the bean, in epoch milliseconds.
	 */
	public long lastMsgTime = System.currentTimeMillis();// 最后一条消息时间
	public int summarized;
	public int msgUseType = 0;// 消息类型
	public int userIcon = 0;// 用户图标
	public String dv;
	public String taskId;
	public String tml;
	public String userId;// 访客id
	public String province;//省份
	public String templateid;// 接待组id
	public String city;//城市 
	public int forbidden;// 黑名单
	public int isvip;//是否VIP 
	public long starttime;
	/**
	 * 是否顶置
	 */
	public boolean isTop;
	/**
	 * 默认总结时间
	 */
	public int summaryTime=1;
	/**
	 * 是否正在发起转接
	 */
	public boolean isSendingTransfer;
	/**
	 * 是否正在接收转接
	 */
	public boolean isReceivingTransfer;
	/**
	 * 转成jsonObject的string字符串
	 */
	@Override
	public String toString(){
		// With org.json, putting a null value removes the key, so any null String field, such as
		// an unset city, is absent from the output rather than written as null.
		JSONObject jsonObject=new JSONObject();
		// The object is filled one key at a time, so if a put throws, the keys added before it are
		// still returned.
		try {
			jsonObject.put("userName",userName);
			jsonObject.put("userId",userId);
			jsonObject.put("chatstatus",chatstatus);
			jsonObject.put("converId",converId);
			jsonObject.put("lastMsg",lastMsg);
			jsonObject.put("msgid",msgid);
			jsonObject.put("pagetitle",pagetitle);
			jsonObject.put("url",url);
			jsonObject.put("source",source);
			jsonObject.put("unReadMsgNum",unReadMsgNum);
			jsonObject.put("lastMsgTime",lastMsgTime);
			jsonObject.put("summarized",summarized);
			jsonObject.put("msgUseType",msgUseType);
			jsonObject.put("userIcon",userIcon);
			jsonObject.put("dv",dv);
			jsonObject.put("tml",tml);
			jsonObject.put("province",province);
			jsonObject.put("templateid",templateid);
			jsonObject.put("city",city);
			jsonObject.put("forbidden",forbidden);
			jsonObject.put("isvip",isvip);
			jsonObject.put("starttime",starttime);
			jsonObject.put("isTop",isTop);
			jsonObject.put("summaryTime",summaryTime);
			jsonObject.put("isSendingTransfer",isSendingTransfer);
			jsonObject.put("isReceivingTransfer",isReceivingTransfer);
			jsonObject.put("taskId",taskId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
