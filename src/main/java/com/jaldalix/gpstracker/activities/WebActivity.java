/*
 * Sets up a toolbar with an up arrow and its own title text, then loads one page into a WebView
 * with JavaScript turned off. The WebView client shows any load error as a short toast and hides
 * the progress bar once a page finishes. The client is attached before the page is loaded, so it
 * handles the first load.
 */
package com.jaldalix.gpstracker.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldalix.gpstracker.R;

/**
 * Shows one web page in a WebView; the intent's "type" picks a fixed page and title, any other
 * type loads the intent's data URL as given.
 */
public class WebActivity extends AppCompatActivity {

    /**
     * Stays visible from creation until onPageFinished hides it; nothing shows it again.
     */
    private ProgressBar progressBar;
    private WebView mWebview;
    /**
     * address starts as the intent's data string and is replaced only for the two fixed page
     * types; type is read only by the switch below.
     */
    private String address, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The action bar's own title is hidden because the toolbar_title TextView inside the
        // toolbar carries the title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);

        address = getIntent().getDataString();
        type = getIntent().getStringExtra("type");
        mWebview = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(false);
        // Set before loadUrl below, so these callbacks already apply to the first page load.
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

        });

        // A missing "type" extra is switched on as an empty string, which matches no case.
        switch (type == null ? "" : type) {
            case "term":
                mTitle.setText(R.string.terms_of_service);
                address = "http://www.app-pages.example/page/app/terms-and-conditions";
                break;
            case "privacy":
                mTitle.setText(R.string.privacy_policy);
                address = "http://www.app-pages.example/page/app/privacy-policy";
                break;
        }
        // When type is neither "term" nor "privacy", this loads the caller's data URL and the
        // title stays unset.
        mWebview.loadUrl(address);
        // Turns on both scroll bars for the loaded page.
        mWebview.setHorizontalScrollBarEnabled(true);
        mWebview.setVerticalScrollBarEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button, and returning true marks the up event
        // as handled.
        onBackPressed();
        return true;
    }

}
