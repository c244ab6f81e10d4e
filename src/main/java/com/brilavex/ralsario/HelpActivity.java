package com.brilavex.ralsario;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a help page shipped in the application's assets, named by the extra
 * "requested_page_key" (e.g. "index.html").
 */
public class HelpActivity extends Activity {

  public static final String LOG_TAG = HelpActivity.class.getSimpleName();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WebView view = new WebView(this);
    setContentView(view);
    view.loadUrl("file:///android_asset/" + getIntent().getStringExtra("requested_page_key"));
  }

}
