// Stand-in for the maker's SDK browser screen: a WebView that loads the "urlintextmsg" extra.
package cn.lorrolor.utils.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class XNExplorerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("urlintextmsg"));
    }
}
