/*
 * Loads images named by http URLs into image views and keeps small JPEG thumbnails of them in the
 * activity's cache directory. setImageDrawable shows a cached thumbnail at once when caching is
 * enabled and a readable one exists. Otherwise it shows a placeholder and starts ImageCacheTask,
 * which downloads a subsampled bitmap through getDrawable, writes its thumbnail, and posts
 * ImageGuiTask to the UI thread to put the result in the view. Readers and writers find thumbnails
 * by the name getFilename derives from the URL. The class also acts as a Task so ProgressNote can
 * list it while a download runs, and cancel sets a flag that both worker classes check before
 * acting.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.brilavex.preferences.Options;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.dropbox.Dropbox;
import com.brilavex.ralsario.note.ProgressNote;
import com.brilavex.ralsario.remote.Task;
import com.brilavex.ralsario.remote.TaskProgress;
import com.ralsario.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageCache
  implements Task
{

  public static final String LOG_TAG = ImageCache.class.getSimpleName();

  protected volatile Drawable dImage;

  protected Dropbox dropbox;

  protected Activity activity;

  protected String url;

  protected TaskProgress progress = new TaskProgress();

  /**
   * Creation time in whole seconds since the epoch, set by setStamp; toString multiplies it back
   * by 1000 to format it.
   */
  protected long stamp;

  /**
   * Set by cancel and read through isCancelled; ImageCacheTask and ImageGuiTask return early once
   * it is true.
   */
  protected boolean cancel = false;

  protected int maxOpt = 9;

  /**
   * Read once from preferences in the constructor; when false, no cache file is read or written
   * and no progress is shown.
   */
  protected boolean enabled;

  /**
   * setFileContent scales every thumbnail to this many pixels on each side.
   */
  public static final int MAX_THUMB_SIZE = 82;

  /**
   * Reused as the JPEG quality, on the 0 to 100 scale of Bitmap.compress.
   */
  public static final int MAX_THUMB_QUALITY = MAX_THUMB_SIZE;

  /**
   * Encoded thumbnails of this many bytes or more are returned by setFileContent but not written
   * to disk.
   */
  public static final int MAX_THUMB_FILE_SIZE = 60000;

  public ImageCache(Activity activity, String url)
  {

    this.activity = activity;
    this.url = url;

    setStamp();

    enabled =
        Options.getBool(activity, "com.ralsario.image_cache");

  }

  public String getUrl()
  {
    return (url);
  }

  /**
   * Downloads url with the Apache client and decodes it with a sample size chosen from free heap,
   * so large images come back shrunk. Returns null for non-http or malformed URLs, network errors
   * or a failed decode; an OutOfMemoryError is logged and reported silently, not thrown.
   */
  public Bitmap getUrlSample(String url)
  {
    InputStream stream;

    Bitmap bmap = null;

    if (!url.startsWith("http"))
      return (bmap);

    BitmapFactory.Options options = new BitmapFactory.Options();

    HttpGet httpRequest;

    try
    {
      httpRequest = new HttpGet((new URL(url)).toURI());
    } catch (MalformedURLException url_err)
    {
      Log.w(LOG_TAG, "getUrlSample", url_err);
      return (null);
    } catch (URISyntaxException uri_err)
    {
      Log.w(LOG_TAG, "getUrlSample", uri_err);
      return (null);
    }

    HttpClient httpclient = new DefaultHttpClient();
    HttpResponse response = null;
    stream = null;

    try
    {
      response = httpclient.execute(httpRequest);
      HttpEntity entity = response.getEntity();
      BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);

      stream = b_entity.getContent();
    } catch (ClientProtocolException cli_err)
    {
      Log.w(LOG_TAG, "getUrlSample: " + url, cli_err);
    } catch (IOException io_err)
    {
      Log.w(LOG_TAG, "getUrlSample: " + url, io_err);
    } catch (OutOfMemoryError mem_err)
    {
      Log.w(LOG_TAG, "getUrlSample", mem_err);
      ACRA.getErrorReporter().handleSilentException(mem_err);
    } finally
    {
      // Any body is in memory by now, so the client's connections can go.
      httpclient.getConnectionManager().shutdown();
    }

    if (stream == null)
      return (bmap);

    double img_size = 0;

    try
    {
      // The available byte count stands for the image size; if it throws, the 0 is lifted to the
      // 512000 floor below.
      img_size = stream.available();
    } catch (IOException e)
    {
    }

    // The size estimate is at least 512000 bytes and the budget at most 1024000, or half the free
    // heap if less. With 1000000 bytes free the budget is 500000, so 512000 / 500000 truncates to
    // 1, plus 1 gives sample size 2; with ample heap and 3000000 bytes available, 3000000 /
    // 1024000 gives 2, plus 1 gives 3.
    img_size = Math.max(img_size, 512000);
    double avail = Math.min(Runtime.getRuntime().freeMemory() / 2, 1024000);
    options.inSampleSize = 1;
    if (avail > 0 && avail < img_size)
    {
      options.inSampleSize = Math.max(1, (int) (img_size / avail) + 1);
    }

    try
    { 
      bmap = BitmapFactory.decodeStream(stream, null, options);
    } catch (OutOfMemoryError mem_err)
    {
      Log.w(LOG_TAG, "getUrlSample", mem_err);
      ACRA.getErrorReporter().handleSilentException(mem_err);
    }

    return (bmap);
  }

  /**
   * Fetches url over HttpURLConnection with a fixed User-agent header and decodes it at full size;
   * returns null for non-http URLs and on the errors caught below, and disconnects whenever a
   * connection was opened.
   */
  public BitmapDrawable getUrlContent(String url)
  {
    InputStream stream;

    BitmapDrawable bmap = null;

    if (!url.startsWith("http"))
      return (bmap);

    HttpURLConnection connection = null;
    try
    {
      URL url_info = new URL(url);

      connection =
          (HttpURLConnection) url_info.openConnection();
      connection.setRequestProperty("User-agent", "Mozilla/4.0");
      connection.connect();
      stream = connection.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(stream, 4096);

      bmap = new BitmapDrawable(bis);
      bis.close();

    } catch (MalformedURLException url_err)
    {
      Log.w(LOG_TAG, "getUrlContent: " + url, url_err);
    } catch (IOException io_err)
    {
      Log.w(LOG_TAG, "getUrlContent: " + url, io_err);
    } catch (OutOfMemoryError mem_err)
    {
      Log.w(LOG_TAG, "getUrlContent", mem_err);
      ACRA.getErrorReporter().handleSilentException(mem_err);
    } finally
    {
      if (connection != null)
        connection.disconnect();
    }

    return (bmap);
  }

  /**
   * Decodes a file in two passes: the first reads only its bounds, the second decodes with a
   * power-of-two sample size that brings the longer side near MAX_THUMB_SIZE. An IOException gives
   * null.
   */
  private Bitmap decodeFile(File f)
  {
    Bitmap b = null;
    try
    {
      // Decode image size
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inJustDecodeBounds = true;

      FileInputStream fis = new FileInputStream(f);
      BitmapFactory.decodeStream(fis, null, o);
      fis.close();

      int scale = 1;
      // The exponent is log2 of the longer side over 82, rounded: for 656 pixels 82/656 is 0.125,
      // giving exponent 3 and scale 8; for 200 pixels the exponent 1.29 rounds to 1, so scale 2.
      // Images of 82 pixels or less keep scale 1.
      if (o.outHeight > MAX_THUMB_SIZE || o.outWidth > MAX_THUMB_SIZE)
      {
        scale =
            (int) Math.pow(
                2.0,
                (int) Math.round(Math.log(MAX_THUMB_SIZE
                    / (double) Math.max(o.outHeight, o.outWidth))
                    / Math.log(0.5)));
      }

      // Decode with inSampleSize
      BitmapFactory.Options o2 = new BitmapFactory.Options();
      o2.inSampleSize = scale;
      FileInputStream fis1 = new FileInputStream(f);
      b = BitmapFactory.decodeStream(fis1, null, o2);
      fis1.close();
    } catch (IOException e)
    {
    }

    return b;
  }

  /**
   * Decodes raw image bytes into a drawable with the activity's resources; null input gives null,
   * and an IllegalArgumentException or memory error is logged and also gives null.
   */
  public BitmapDrawable getBinaryContent(byte[] data)
  {

    BitmapDrawable bmap = null;

    if (data == null)
      return (bmap);

    try
    {

      Bitmap bitMapImage = BitmapFactory.decodeByteArray(data, 0, data.length);
      bmap = new BitmapDrawable(getActivity().getResources(), bitMapImage);

    } catch (IllegalArgumentException arg_err)
    {
      Log.w(LOG_TAG,
          "getBinaryContent: " + data.length + " bytes.", arg_err);
    } catch (OutOfMemoryError mem_err)
    {
      Log.w(LOG_TAG, "getBinaryContent", mem_err);
      ACRA.getErrorReporter().handleSilentException(mem_err);
    }

    return (bmap);
  }

  /**
   * Reads the cached thumbnail for url into an array sized by the file's length. A missing file or
   * failed read gives null; an empty file, which setFileContent writes for a null bitmap, gives an
   * empty array without any read.
   */
  public byte[] getFileContent(String url)
  {

    byte[] data = null;

    File fl = new File(getActivity().getCacheDir(), getFilename(url));
    if (fl.exists())
    {
      data = new byte[(int) fl.length()];
      if (data.length != 0)
      {
        try
        {
          FileInputStream in = new FileInputStream(fl);
          try
          {
            // One read call is made into the array, and the inner finally closes the stream before
            // any IOException reaches the handler.
            in.read(data);
          } finally
          {
            in.close();
          }
        } catch (IOException io_err)
        {
          data = null;
          Log.w(LOG_TAG,
              "setFileContent: " + url, io_err);
        }
      }
    }

    return (data);
  }

  /**
   * A null drawable gives an empty array and writes nothing, unlike the Bitmap overload, which
   * writes an empty file for a null bitmap.
   */
  public byte[] setFileContent(String url, BitmapDrawable bitDw)
  {
    if (bitDw == null)
    {
      return (new byte[0]);
    }

    return (setFileContent(url, bitDw.getBitmap()));
  }

  /**
   * Shrinks bitmap to an 82 by 82 thumbnail, encodes it as JPEG and stores it under
   * getFilename(url) in the cache directory when the encoding is under MAX_THUMB_FILE_SIZE. The
   * bytes are returned whether or not they were written, and an IOException while writing is only
   * logged.
   */
  public byte[] setFileContent(String url, Bitmap bitmap)
  {
    byte[] imageInByte;

    if (bitmap != null)
    {
      Bitmap thumbBitmap =
          resizeBitmapDrawable(MAX_THUMB_SIZE, MAX_THUMB_SIZE, bitmap);
      if (thumbBitmap == null)
      {
        thumbBitmap = bitmap;
      }
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      thumbBitmap.compress(Bitmap.CompressFormat.JPEG, MAX_THUMB_QUALITY,
          stream);
      imageInByte = stream.toByteArray();
    }
    else
    {
      imageInByte = new byte[0];
    }

    // An empty array from a null bitmap passes this check, so an empty file is written.
    if (imageInByte.length < MAX_THUMB_FILE_SIZE)
    {
      try
      {
        File fl = new File(getActivity().getCacheDir(), getFilename(url));
        FileOutputStream out = new FileOutputStream(fl);
        try
        {
          out.write(imageInByte);
        } finally
        {
          out.close();
        }
      } catch (IOException io_err)
      {
        Log.w(LOG_TAG, "setFileContent: " + url, io_err);
      }
    }
    else
    {
      Log.w(
          LOG_TAG,
          "thumbnail [" + url + "] is too large - " + imageInByte.length
              + " bytes.");
    }

    return (imageInByte);
  }

  public String getFilename()
  {
    return (getFilename(getUrl()));
  }

  /**
   * Must run on the UI thread, since it sets the view directly. A null or non-http URL gets only
   * the placeholder and no download.
   */
  protected void setImageDrawable(ImageView v)
  {

    if (getUrl() == null || !getUrl().startsWith("http"))
    {
      v.setImageResource(R.drawable.na);
      return;
    }

    if (enabled)
    {
      Bitmap bmap = null;
      File fl = new File(getActivity().getCacheDir(), getFilename(getUrl()));
      if (fl.exists())
      {

        try
        {
          FileInputStream in = new FileInputStream(fl);
          try
          {
            // An OutOfMemoryError leaves bmap null, so control falls through to the placeholder
            // and a fresh download.
            bmap = BitmapFactory.decodeStream(in);
          } catch (OutOfMemoryError mem_err)
          {
            ACRA.getErrorReporter().handleSilentException(mem_err);
          } finally
          {
            in.close();
          }
          if (bmap != null)
          {
            Drawable dImage = new BitmapDrawable(getActivity().getResources(), bmap);

            if (dImage != null)
              v.setImageDrawable(dImage);
            else
              v.setImageResource(R.drawable.na);
            return;
          }
        } catch (IOException e)
        {
          Log.w(LOG_TAG, "decodeStream", e);
          ACRA.getErrorReporter().handleSilentException(e);
        }

      }
    }

    // The placeholder stays until ImageGuiTask replaces it with the downloaded image.
    v.setImageResource(R.drawable.na);

    (new ImageCacheTask(v)).start();
  }

  /**
   * Worker for one view: it runs the blocking download in getDrawable off the UI thread, then
   * hands the drawable to the UI thread.
   */
  public class ImageCacheTask extends Thread
  {
    protected ImageView dImageView;

    public ImageCacheTask(ImageView v)
    {
      dImageView = v;
    }

    @Override
    public void run()
    {
      if (ImageCache.this.isCancelled() || this.isInterrupted())
        return;
      Drawable dImage = getDrawable();
      getActivity().runOnUiThread(new ImageGuiTask(dImageView, dImage));
    }
  }

  /**
   * It is passed to runOnUiThread as a Runnable, so run executes on the UI thread, where the view
   * may be changed, rather than on a new thread.
   */
  public class ImageGuiTask extends Thread
  {
    protected Drawable dImage;

    protected ImageView dImageView;

    public ImageGuiTask(ImageView v, Drawable d)
    {
      dImageView = v;
      dImage = d;
    }

    @Override
    public void run()
    {
      // A cancel that arrives during the download still keeps the view from being updated.
      if (ImageCache.this.isCancelled() || this.isInterrupted())
        return;
      dImageView.setImageDrawable(dImage);
      dImageView.invalidate();
    }
  }


  @Override
  public void onPreExecute()
  {
  }

  @Override
  public void onPostExecute(TableRecord data)
  {
  }

  @Override
  public String getType()
  {
    return ("Cache");
  }

  /**
   * The task state is fixed: getState and getStateLabel report active, isFinished returns false,
   * and setState, setRequired and the pre and post hooks do nothing.
   */
  @Override
  public int getState()
  {
    return (STATE_ACTIVE);
  }

  @Override
  public void setState(int state)
  {
  }

  @Override
  public String getStateLabel()
  {
    return "Active";
  }

  @Override
  public long getStamp()
  {
    return (stamp);
  }

  @Override
  public void setStamp()
  {
    stamp = System.currentTimeMillis() / 1000;
  }

  @Override
  public boolean isFinished()
  {
    return (false);
  }

  @Override
  public String toString()
  {

    String text = getStateLabel() + " " + getType();
    text += " on ";
    text +=
        (new SimpleDateFormat("HH:mm:ss", Locale.US)).format(new Date(
            getStamp() * 1000));
    text += ".";

    return (text);
  }

  @Override
  public void setRequired(boolean required)
  {
  }

  @Override
  public boolean isRequired()
  {
    return false;
  }

  @Override
  public int getId()
  {
    return 0;
  }

  public void beginProgress()
  {

    beginProgress(1);

  }

  /**
   * Starts count operations on the progress counter, then refreshes the progress note; endProgress
   * mirrors it by stopping operations.
   */
  public void beginProgress(int count)
  {

    for (int i = 0; i < count; i++)
      progress.startOp();

    setProgressPercent(progress.getPercent());

  }

  public void endProgress()
  {

    endProgress(1);
  }

  public void endProgress(int count)
  {

    for (int i = 0; i < count; i++)
      progress.stopOp();

    setProgressPercent(progress.getPercent());

  }

  @Override
  public float getProgressPercent()
  {
    return (progress.getPercent());
  }

  /**
   * The argument is not read: the note is shown again for this task, which reports its own
   * percentage through getProgressPercent.
   */
  public void setProgressPercent(float progress)
  {
    ProgressNote note = ProgressNote.getInstance(getActivity());
    note.show(this);
  }

  @Override
  public void onProgressUpdate(Float... progress)
  {

    ProgressNote note = ProgressNote.getInstance(getActivity());
    note.show(this);
  }

  @Override
  public Activity getActivity()
  {
    return activity;
  }

  /**
   * Blocking; ImageCacheTask calls it. With caching enabled it joins the progress note with two
   * operations, ending one after the download and one after the thumbnail write, then leaves the
   * note.
   */
  public BitmapDrawable getDrawable()
  {

    String value = getUrl();

    ProgressNote note = ProgressNote.getInstance(getActivity());
    if (enabled)
    {
      beginProgress(2);
      note.addTask(this);
    }

    Bitmap bmap;

    bmap = getUrlSample(value);

    if (enabled)
    {
      endProgress();
      try
      {
        // Catching OutOfMemoryError from scaling or encoding here lets the downloaded bitmap still
        // be returned.
        setFileContent(value, bmap);
      } catch (OutOfMemoryError mem_err)
      {
        Log.w(LOG_TAG, "setFileContent: " + getUrl(), mem_err);
        ACRA.getErrorReporter().handleSilentException(mem_err);
      }
      endProgress();

      note.removeTask(this);
    }

    // A failed download yields a drawable around a null bitmap, not null.
    return (new BitmapDrawable(bmap));
  }

  /**
   * Scales to exactly the given size without keeping the aspect ratio, so an 820 by 410 bitmap
   * becomes 82 by 82. The float sizes are truncated to int, and null input gives null.
   */
  public static Bitmap resizeBitmapDrawable(float newWidth, float newHeight,
      Bitmap bitmapOrig)
  {
    Bitmap bitmap = bitmapOrig;
    if (bitmap == null)
    {
      return (null);
    }

    return Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight,
            false);
  }

  /**
   * The argument is not read; only the flag is set, and true is returned.
   */
  @Override
  public boolean cancel(boolean b)
  {
    cancel = true;
    return (true);
  }

  public boolean isCancelled()
  {
    return (cancel);
  }

  public static File getDir(Activity activity)
  {
    return (activity.getCacheDir());
  }

  /**
   * Names the cache file from the URL's String hashCode in hex, such as "_ffffffff.jpg" for a hash
   * of -1, so different URLs with equal hashes share one file.
   */
  public static String getFilename(String url)
  {
    String hash_str = Integer.toHexString(url.hashCode());

    return ("_" + hash_str + ".jpg");
  }



}
