package com.brilavex.ralsario.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.Contents;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a code as an image. Extras: ENCODE_TYPE ("TEXT_TYPE" or "CONTACT_TYPE"), ENCODE_DATA (the
 * text, or a contact Bundle) and ENCODE_FORMAT (a BarcodeFormat name).
 */
public class EncodeActivity extends Activity {

  public final static String LOG_TAG = EncodeActivity.class.getSimpleName();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String contents;
    if ("CONTACT_TYPE".equals(intent.getStringExtra("ENCODE_TYPE"))) {
      contents = getContactText(intent.getBundleExtra("ENCODE_DATA"));
    } else {
      contents = intent.getStringExtra("ENCODE_DATA");
    }
    BarcodeFormat format = BarcodeFormat.valueOf(intent.getStringExtra("ENCODE_FORMAT"));

    // Seven eighths of the shorter side; linear codes are half as high as they are wide.
    Display display = getWindowManager().getDefaultDisplay();
    int size = Math.min(display.getWidth(), display.getHeight()) * 7 / 8;
    int height = (format == BarcodeFormat.QR_CODE) ? size : size / 2;

    try {
      BitMatrix matrix = new MultiFormatWriter().encode(contents, format, size, height);
      int w = matrix.getWidth();
      int h = matrix.getHeight();
      int[] pixels = new int[w * h];
      for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
          pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
        }
      }
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

      ImageView view = new ImageView(this);
      view.setImageBitmap(bitmap);
      setContentView(view);
      setTitle(contents);
    } catch (WriterException e) {
      fail(contents, e);
    } catch (IllegalArgumentException e) {
      // e.g. a UPC-A or EAN-13 code whose check digit is wrong.
      fail(contents, e);
    }
  }

  protected void fail(String contents, Exception e) {
    Log.w(LOG_TAG, "encode: " + contents, e);
    Toast.makeText(this, "Could not encode a bar code from \"" + contents + "\".",
        Toast.LENGTH_SHORT).show();
    finish();
  }

  /**
   * A MECARD of the contact's fields, e.g. "MECARD:N:Ann;ADR:1 Main St;TEL:555;EMAIL:a@x;;".
   */
  protected String getContactText(Bundle bundle) {
    StringBuilder text = new StringBuilder("MECARD:");
    append(text, "N", bundle.getString("name"));
    append(text, "ADR", bundle.getString("postal"));
    for (int i = 0; i < Contents.PHONE_KEYS.length; i++)
      append(text, "TEL", bundle.getString(Contents.PHONE_KEYS[i]));
    for (int i = 0; i < Contents.EMAIL_KEYS.length; i++)
      append(text, "EMAIL", bundle.getString(Contents.EMAIL_KEYS[i]));
    text.append(';');
    return (text.toString());
  }

  /**
   * Skips an empty value and escapes MECARD's special characters.
   */
  protected void append(StringBuilder text, String field, String value) {
    if (value == null || value.trim().length() == 0)
      return;
    text.append(field).append(':')
        .append(value.trim().replaceAll("([\\\\;:,])", "\\\\$1")).append(';');
  }

}
