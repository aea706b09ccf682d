// Stand-in for the maker's SDK: a dialog with a title and two buttons.
package cn.lorrolor.utils.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XNGeneralDialog extends Dialog {

    public interface OnCustomDialogListener {
        void back(String str);

        void confirm(String str);
    }

    public XNGeneralDialog(Context context, int theme) {
        super(context, theme);
    }

    public Dialog builder(final Dialog dialog, String title, String ok, String cancel,
                          final OnCustomDialogListener listener) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        layout.addView(titleView);
        Button okButton = new Button(getContext());
        okButton.setText(ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.confirm("");
            }
        });
        Button cancelButton = new Button(getContext());
        cancelButton.setText(cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.back("");
            }
        });
        layout.addView(okButton);
        layout.addView(cancelButton);
        dialog.setContentView(layout);
        return dialog;
    }
}
