/*
 * Opens the page given in the url extra in an embedded WebView and puts the title extra in the
 * header. ButterKnife binds the four views after setContentView. JavaScript and DOM storage are
 * enabled before loading, and the progress bar hides when a page finishes. The back key steps
 * through the page history before it leaves the screen.
 */
package com.app.EdugorillaTest1.Views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.R;

/** Shows a web page ("url") under a title ("title"): terms, privacy policy, offers. */
public class AppWebView extends AppCompatActivity {

    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.title_page)
    TextView title_page;
    @BindView(R.id.app_web_view)
    WebView webView;
    @BindView(R.id.web_view_progress)
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_web_view);
        // Must come after setContentView, because binding looks up the views in the layout that
        // was just set.
        ButterKnife.bind(this);

        title_page.setText(getIntent().getStringExtra("title"));
        iv_close.setOnClickListener(v -> finish());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished page, but nothing shows the bar again, so later
                // navigations show no progress.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Goes back inside the page history first and leaves the activity only when no earlier
        // page is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
