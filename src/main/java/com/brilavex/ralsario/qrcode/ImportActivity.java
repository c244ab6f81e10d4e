/*
 * Shows the editor layout with the OK and Cancel buttons. OK turns the trimmed text into a new
 * ScanCode, built from the main activity's shared instance and the location it holds, and then
 * closes the editor. Cancel closes the editor without a scan.
 */
package com.brilavex.ralsario.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.barcode.ScanCode;
import com.ralsario.R;

/**
 * A text editor whose text becomes a scan of the main activity.
 */
public class ImportActivity extends Activity implements View.OnClickListener {

	public static final String LOG_TAG = "ImportActivity";

	protected EditText mText;

	protected Button yes_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editor);

		((TextView)findViewById(R.id.editor_label)).setText("Text of the new code:");
		mText = (EditText)findViewById(R.id.editor_text);

		yes_btn = (Button)findViewById(R.id.editor_ok_button);
		yes_btn.setOnClickListener(this);
		findViewById(R.id.editor_cancel_button).setOnClickListener(this);
	}

	/**
	 * Blank text only shows a toast and keeps the editor open.
	 */
	public void onClick(View v) {
		if (v == yes_btn) {
			// The text is trimmed first, so text of only spaces counts as blank, and a scan's text
			// never starts or ends with spaces.
			String str = mText.getText().toString().trim();
			if (str.equals("")) {
				Toast.makeText(this, "No text entered.", Toast.LENGTH_SHORT).show();
				return;
			}

			MainActivity main = MainActivity.getInstance();
			new ScanCode(main, main.getLocation(), str);
		}

		// Both OK with text and Cancel reach this line, so any button other than OK just closes
		// the editor.
		finish();
	}

}
