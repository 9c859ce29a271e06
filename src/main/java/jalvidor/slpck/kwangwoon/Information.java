/*
 * Displays a fixed information page in a WebView inside a screen that closes through its close
 * button, the back key or a touch outside its window. onCreate sets up the WebView for JavaScript,
 * zooming and a fit-to-width layout. Each onResume clears the view, its history and its cache,
 * then loads the page again from the network.
 */
package jalvidor.slpck.kwangwoon;

import app.messaging.AppComponent;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.view.WindowCompat;

import androidx.core.view.ViewCompat;

public class Information extends Activity implements View.OnClickListener {
    public static final int DEFAULT_FLAG = 0;
    public WebView webView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.Main), new AppComponent(22));

        // A touch outside the activity's window bounds finishes it.
        setFinishOnTouchOutside(true);

        ImageView closeBtn = (ImageView)findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        webView = findViewById(R.id.webViewPop);
        WebSettings ws = this.webView.getSettings();

        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        // With overview mode and a wide viewport, an initial scale of 1 percent is raised to the
        // smallest allowed zoom, so the page opens fitted to the screen width.
        webView.setInitialScale(1);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setDefaultTextEncodingName("UTF-8");
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.clearView();
        webView.clearHistory();
        // true also deletes the cached files on disk, so the page is downloaded again on every
        // resume.
        webView.clearCache(true);
        webView.loadUrl("https://mobileid.campus.example/mobile/MA/info/information.html");
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        // Returns true for every key, so no key gets its default handling; back only finishes the
        // activity.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                finish();
                break;
        }
    }
}
