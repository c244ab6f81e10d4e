package com.brilavex.ralsario;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavex.ralsario.remote.ProductSearch;
import com.ralsario.R;

public class SearchDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

  public static final String LOG_TAG = "SearchDialog";

  protected Activity activity;

  public SearchDialog(Activity parent) {
    super(parent);

    this.activity = parent;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.product_search);

    Button btn = (Button) findViewById(R.id.product_search_button);
    btn.setOnClickListener(this);

    EditText txt = (EditText) findViewById(R.id.product_search_text);
    // The "Go" action label is given the Enter key code as its id.
    txt.setImeActionLabel("Go", KeyEvent.KEYCODE_ENTER);
    txt.setOnEditorActionListener(this);
  }

  @Override
  public boolean onEditorAction(TextView v, int action, KeyEvent event) {

    // IME_NULL comes from the Enter key. Acting only on ACTION_DOWN keeps the matching key-up from
    // searching a second time. The "Go" button reports the action id it was given.
    if ((action == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)
        || action == KeyEvent.KEYCODE_ENTER) {
      /* handle the key press event. */
      performAction();
    }

    // Every editor action is consumed, including ones that started no search.
    return (true); // consume event
  }

  @Override
  public void onClick(View v) {
    performAction();
  }

  /**
   * Shared by the search button and the Enter key.
   */
  public void performAction() {
    EditText t = (EditText) findViewById(R.id.product_search_text);
    String key = t.getText().toString().trim();
    // Blank or whitespace-only input does nothing, and the dialog stays open.
    if (key.length() != 0) {
      ProductSearch task = new ProductSearch(getActivity(), key);
      task.execute();
      dismiss();
    }
  }

  public Activity getActivity() {
    return (activity);
  }

}
