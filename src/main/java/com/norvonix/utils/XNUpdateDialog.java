/*
 * Non-cancelable dialog showing new and old version text with confirm and cancel buttons.
 * getInstance stores the texts and the listener in static fields and keeps the newest dialog in
 * xnDialog. onCreate reads those statics only when a dialog is first shown, so the latest
 * getInstance call decides the text and listener of any dialog created later. Either button calls
 * the listener with an empty string and then dismisses.
 */
package com.norvonix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvonix.R;

public class XNUpdateDialog extends AlertDialog{
	
	private static XNUpdateDialog xnDialog;
	private  static OnCustomDialogListener _customDialogListener;
	private static String version_new_text,version_old_text;
	
	public interface OnCustomDialogListener{
		public void back(String str);
		public void confirm(String str);
	}
	
	/**
	 * private, instances are created through getInstance
	 * @param context
	 * @param theme
	 */
	private XNUpdateDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * create a new instance and keep it as the current dialog
	 * @param context
	 * @param theme
	 * @param newVersion text of the new version
	 * @param oldVersion text of the old version
	 * @param cdl the listener for dialog
	 */
	public static XNUpdateDialog getInstance(Context context, int theme,String newVersion,String oldVersion, OnCustomDialogListener cdl){
		_customDialogListener = cdl;
		xnDialog = new XNUpdateDialog(context,theme);
		// Neither the back key nor a touch outside closes it; only a button or
		// dismissGeneralDialog does.
		xnDialog.setCancelable(false);
		xnDialog.setCanceledOnTouchOutside(false);

		version_new_text = newVersion;
		version_old_text = oldVersion;
		return xnDialog;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_update_dialog);
		TextView newVersionTv = (TextView)findViewById(R.id.version_new);
		TextView oldVersionTv = (TextView)findViewById(R.id.version_old);
		
		TextView confirmTV = (TextView)findViewById(R.id.tv_toconfirm);
		TextView cancelTV = (TextView)findViewById(R.id.tv_tocancel);
		
		setTextViewStatus(newVersionTv, version_new_text);
		setTextViewStatus(oldVersionTv, version_old_text);
		
		confirmTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_customDialogListener != null) {
					_customDialogListener.confirm("");
				}
				// The dialog closes whether or not a listener was set.
				XNUpdateDialog.this.dismiss();
			}
		});
		
		cancelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_customDialogListener != null) {
					_customDialogListener.back("");
				}
				XNUpdateDialog.this.dismiss();
			}
		});
	}
	
	
	private void setTextViewStatus(TextView tv,String content){
		if (tv == null) return;
		// Null or empty text hides the line with GONE, so it takes no layout space.
		if (TextUtils.isEmpty(content)) {
			tv.setVisibility(View.GONE);
		}else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(content);
		}
	}

	public static void dismissGeneralDialog(){
		// Only the dialog from the most recent getInstance call is closed.
		if (xnDialog != null && xnDialog.isShowing()) {
			xnDialog.dismiss();
		}
	}

}
