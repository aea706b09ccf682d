/*
 * Callback interface that receives an integer status through onChanged.
 */
package com.norvonix.mine.changeStatus;

public interface OnKFStatusChangedListenner {
	void onChanged(int status);
}
