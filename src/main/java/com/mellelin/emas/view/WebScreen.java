package com.mellelin.emas.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mellelin.emas.EmasActivity;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;

/**
 * Shows a web page inside the app: search results from the track info screen, or the login page
 * of an online service that the host asked for (OAuth).
 */
public class WebScreen extends EmasActivity {

    /**
     * Title shown in the action bar (String).
     */
    public static final String KEY_TITLE = "title";

    /**
     * Page to load (String).
     */
    public static final String KEY_URL = "url";

    /**
     * True when the page is a service login requested by a host message (boolean).
     */
    public static final String KEY_OAUTH = "oauth";

    WebView mWebView;

    boolean mOauth;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        mOauth = getIntent().getBooleanExtra(KEY_OAUTH, false);

        mWebView = constructWebView();
        setContentView(mWebView);
        setTitle(getIntent().getStringExtra(KEY_TITLE));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    private WebView constructWebView() {
        WebView webView = new WebView(this);

        // Service login pages need JavaScript; plain search pages are shown as WikipediaScreen
        // shows its pages.
        if (mOauth) {
            webView.getSettings().setJavaScriptEnabled(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports 0 to 100, the activity progress bar takes 0 to 10000.
                setProgress(newProgress * 100);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links, and the redirects of a login, stay in this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                Toast.makeText(WebScreen.this, "Error: " + description, Toast.LENGTH_SHORT).show();
            }
        });

        return webView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The end of a login cannot be told from the page, so the user confirms it. The host
        // then checks the login itself.
        if (mOauth) {
            MenuItem item = menu.add(R.string.dialog_ok);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ((EmasApplication) getApplication()).getMessageController().oauthSuccess();
                    finish();
                    return true;
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving a login page without confirming it cancels the login on the host.
        if (mOauth) {
            ((EmasApplication) getApplication()).getMessageController().oauthCancel();
        }
        super.onBackPressed();
    }
}
