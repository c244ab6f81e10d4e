package com.brilavex.ralsario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilavex.ralsario.util.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the Google print dialog page and hands it the document whose file Uri is the intent's
 * data: its type, the "title" extra and its content.
 */
public class PrintDialogActivity extends Activity {

  public final static String LOG_TAG = PrintDialogActivity.class.getSimpleName();

  public final static String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";

  /** The name the page reaches the document through. */
  public final static String JS_INTERFACE = "AndroidPrintDialog";

  /** The message the page posts when the dialog is done. */
  public final static String CLOSE_POST_MESSAGE_NAME = "cp-dialog-on-close";

  protected WebView dialogWebView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    dialogWebView = new WebView(this);
    setContentView(dialogWebView);

    dialogWebView.getSettings().setJavaScriptEnabled(true);
    dialogWebView.setWebViewClient(new PrintDialogWebClient());
    dialogWebView.addJavascriptInterface(new PrintDialogJavaScriptInterface(), JS_INTERFACE);

    dialogWebView.loadUrl(PRINT_DIALOG_URL);
  }

  /**
   * What the print page calls back into.
   */
  public class PrintDialogJavaScriptInterface {

    @JavascriptInterface
    public String getType() {
      return (getIntent().getType());
    }

    @JavascriptInterface
    public String getTitle() {
      return (getIntent().getStringExtra("title"));
    }

    /**
     * The document's bytes in Base64; empty when the file can't be read.
     */
    @JavascriptInterface
    public String getContent() {
      Intent intent = getIntent();
      InputStream in = null;
      try {
        in = new FileInputStream(intent.getData().getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1)
          out.write(buf, 0, n);
        in.close();
        return (new String(Base64Coder.encode(out.toByteArray())));
      } catch (IOException e) {
        if (in != null) {
          try { in.close(); } catch (IOException ioe) { }
        }
        Log.w(LOG_TAG, "getContent: " + intent.getData(), e);
      }
      return ("");
    }

    @JavascriptInterface
    public String getEncoding() {
      return ("base64");
    }

    @JavascriptInterface
    public void onPostMessage(String message) {
      if (message.startsWith(CLOSE_POST_MESSAGE_NAME))
        finish();
    }
  }

  /**
   * Once the dialog page is loaded, gives it the document and forwards its messages.
   */
  protected class PrintDialogWebClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      if (PRINT_DIALOG_URL.equals(url)) {
        String js = "window." + JS_INTERFACE;
        view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument("
            + js + ".getType()," + js + ".getTitle()," + js + ".getContent()," + js + ".getEncoding()))");
        view.loadUrl("javascript:window.addEventListener('message', function(evt){"
            + js + ".onPostMessage(evt.data)}, false)");
      }
    }
  }

}
