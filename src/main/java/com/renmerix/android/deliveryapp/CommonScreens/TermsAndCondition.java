/*
 * Shows the server's terms and conditions page in a WebView, in the saved language. onCreate reads
 * the session through navigate and sets the locale before inflating the layout. It then loads
 * server_url plus terms_and_condition_url into the WebView. The inner client hides the progress
 * bar once a page finishes and keeps followed links in the same WebView; the back button closes
 * the screen.
 */
package com.renmerix.android.deliveryapp.CommonScreens;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.renmerix.android.deliveryapp.R;

import models.LanguageSettings;
import app.maps.SessionStore;

import java.util.Locale;

public class TermsAndCondition extends AppCompatActivity {
    private ProgressBar progressBar;

    /**
     * Label-to-locale mapping: "தமிழ்" gives "ta", "हिंदी" keeps the default "hi", and any other
     * stored label gives "en".
     */
    private String navigate(){
        SessionStore sessionStore = new SessionStore(this);
        LanguageSettings language = sessionStore.loadSession();

        String languageToLoad = "hi";

        if (language.getLanguage().equals("தமிழ்")){
            languageToLoad = "ta";
        } else if (!language.getLanguage().equals("हिंदी")){
            languageToLoad = "en";
        }

        return languageToLoad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String language = navigate();

        // The locale is set before setContentView so that the inflated layout picks up strings in
        // the saved language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_common_terms_and_condition);

        WebView myWebView = (WebView) findViewById(R.id.webView);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.backButtonLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar20);
        myWebView.setWebViewClient(new TermsAndCondition.TermsWebViewClient());
        myWebView.loadUrl(getString(R.string.server_url) + getResources().getString(R.string.terms_and_condition_url));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * A non-static inner class so that its callbacks can reach the activity's progressBar.
     */
    public class TermsWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the progress bar after any page finishes loading; it is not shown again for
            // later pages.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL in the same view keeps navigation inside the
            // WebView rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

}
