/*
 * Shows the live classes page for the configured exam in a WebView, with the address built from
 * the base URL and exam id string resources. The first load carries the stored login cookie and
 * the app's identity as headers, and the activity finishes when the page closes its own window.
 */
package com.app.EdugorillaTest1.Views;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.BuildConfig;
import com.app.EdugorillaTest1.R;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.Map;

public class LiveTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_test);
        WebView webView = findViewById(R.id.live_test_webView);
        // JavaScript is enabled so the page can run, including the script-driven window close
        // handled below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(AppController.context.getString(R.string.BASE_URL) +
                "/live_classes?l2_id=" + getString(R.string.Exam_id), getCustomHeaders());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                finish();
            }
        });
    }

    /**
     * An absent cookie gives an empty login header instead of leaving the header out; the version
     * code and package name are sent as plain strings.
     */
    private Map<String, String> getCustomHeaders() {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("X-Device-Logged-In-Auth", Prefs.getString("cookie", ""));
        headerMap.put("X-Device-Accept", "android");
        headerMap.put("X-Device-App-Version", String.valueOf(BuildConfig.VERSION_CODE));
        headerMap.put("X-Device-App-package-name", AppController.context.getPackageName());
        return headerMap;
    }
}
