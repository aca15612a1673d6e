/*
 * Displays the registration agreement page in a WebView and keeps any followed links inside that
 * same view.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

public class ProtocolFragment extends BaseFragment {

    public ProtocolFragment() {
        super(R.layout.protocol);
    }

    @Override
    protected void initPage(View parentView, Bundle savedInstanceState) {
        WebView regeister_protocol = (WebView) parentView.findViewById(R.id.regeister_protocol);

        // 链接在当前WebView内打开
        regeister_protocol.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL tells the WebView this navigation has
                // already been handled.
                view.loadUrl(url);
                return true;
            }
        });
        regeister_protocol.loadUrl("http://protocol.example/Desktop/Notice_agreement.html");

    }
}
