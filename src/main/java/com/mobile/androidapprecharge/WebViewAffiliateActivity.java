/*
 * Shows a web page in a WebView, taking its address and title from the "Url" and "Name" intent
 * extras. Its WebViewClient keeps every followed link inside the same view and hides the progress
 * bar once a page finishes loading.
 */
package com.mobile.androidapprecharge;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

public class WebViewAffiliateActivity extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view_affiliate);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.webView = (WebView) findViewById(R.id.webView);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Both extras are read as given; there is no default when one is absent.
        String url = getIntent().getStringExtra("Url");
        setTitle(getIntent().getStringExtra("Name"));
        this.webView.setWebViewClient(new AffiliateWebViewClient());
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled, so pages loaded here can run scripts.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        System.out.println("" + url);
        this.webView.loadUrl(url);
    }

    /**
     * Returns true with no menu inflated, leaving the action bar with only the up arrow.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Hides the progress bar after the first page finishes. onPageStarted only calls super, so the
     * bar is never shown again for later pages.
     */
    public class AffiliateWebViewClient extends WebViewClient {
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            WebViewAffiliateActivity.this.progressBar.setVisibility(View.GONE);
        }

        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        /**
         * Loads the link in this same WebView and returns true, so navigation stays in the app.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }
}
