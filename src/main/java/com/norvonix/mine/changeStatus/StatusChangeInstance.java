/*
 * Lazily created single holder for one status-change listener, exposed through a public field.
 */
package com.norvonix.mine.changeStatus;

/**
 * 切换坐席状态功能
 */
public class StatusChangeInstance {
	private static StatusChangeInstance instance;

	private StatusChangeInstance(){}

	public static StatusChangeInstance getInstance() {
		if (instance == null) {
			instance = new StatusChangeInstance();
		}
		return instance;
	}

	public OnKFStatusChangedListenner listenner;

	public void setOnKFStatusChangedListenner(
			OnKFStatusChangedListenner lis) {
		// Replaces any earlier listener; passing null clears it.
		this.listenner = lis;
	}
}
