/*
 * Shows a Wikipedia search result page in a WebView that fills the activity, with page load
 * progress driving the window progress bar. The controller is started in onStart and stopped in
 * onStop. It toggles the search spinner through setSearchProgressVisible and hands over the result
 * URL through showSearchResult. A null or empty URL hides the spinner and shows an error dialog
 * whose OK button finishes the activity. Page load errors only show a toast.
 */
package com.mellelin.emas.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mellelin.emas.EmasActivity;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.WikipediaController;

/**
 *  Wikipedia screen.
 *
 */
public class WikipediaScreen extends EmasActivity {

    /**
     * Key for the album arg.
     */
    public static String KEY_ALBUM = "album";
    
    /**
     * Key for the artist arg.
     */
    public static String KEY_ARTIST = "artist";
    
    /**
     * Genre argument key name.
     */
    public static String KEY_GENRE = "genre";
    
    WebView mWebView;
    WikipediaController mController;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so both come ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        mWebView = constructWebView();
        setContentView(mWebView);
        mController = new WikipediaController(this);        
        getActionBar().setDisplayHomeAsUpEnabled(true);        
    }

    private WebView constructWebView() {
        WebView webView = new WebView(this);
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100, while the window progress bar runs from
                // 0 to 10000. For example, 45 becomes 4500, and 100 becomes 10000, the full value
                // at which the bar is finished.
                setProgress(newProgress * 100);
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every followed link in this same WebView and returns true, so navigation
                // does not hand the URL to another app.
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Load errors show a short toast with the WebView's description, and the screen
                // stays open.
                Toast.makeText(WikipediaScreen.this, "Error: " + description, Toast.LENGTH_SHORT).show();
            }
        });
        
        return webView;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The controller runs only while the activity is started. onStop stops it.
        mController.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mController.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            // Any other item is reported as not handled.
            return false;
        }
    }

    public void showSearchResult(String url) {
        // A null or empty URL counts as no result. The spinner is hidden and an error dialog is
        // shown instead of loading.
        if (url != null && url.length() > 0) {
            mWebView.loadUrl(url);            
        } else {
            // Set indeterminate visibility
            setSearchProgressVisible(false);
            showErrorMessage(R.string.wikipedia_no_info);
        }
    }
    
    public void setSearchProgressVisible(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }

    private void showErrorMessage(int infoMessageId) {
        ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(infoMessageId);
        // The tag labels the dialog within the fragment manager.
        dialog.show(getFragmentManager(), "errorMessage");
    }

    /*
     * A fragment to display a Error Dialog
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private static final String ARGUMENT_MESSAGE = "message";

        /**
         * The message resource ID is kept in the fragment arguments rather than in a field, so it
         * is still available when the system recreates the fragment.
         */
        public static ErrorDialogFragment newInstance(int message) {
            ErrorDialogFragment dialog = new ErrorDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ARGUMENT_MESSAGE, message);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getInt(ARGUMENT_MESSAGE)).setTitle(
                R.string.wikipedia_title);
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming the error closes the whole Wikipedia screen, not only the dialog.
                    getActivity().finish();
                }
            });
            return builder.create();
        }
    }
}
