// Stand-in for the maker's chat screen, which is not rebuilt: a plain screen that answers the
// action "<package>.chatwindow" and shows the visitor's name and address from the "waiter" bundle.
package cn.lorrolor.chatuicore;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle waiter = getIntent().getBundleExtra("waiter");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        TextView address = new TextView(this);
        if (waiter != null) {
            name.setText(waiter.getString("userName"));
            address.setText(waiter.getString("address"));
        }
        layout.addView(name);
        layout.addView(address);
        setContentView(layout);
    }
}
