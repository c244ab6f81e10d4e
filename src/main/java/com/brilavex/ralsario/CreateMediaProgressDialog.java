/*
 * Runs an image upload as six numbered steps, each performed by one performTask call chosen by
 * taskIndex, while the TaskProgressDialog base shows progress labelled from task_labels. Data
 * moves through fields: the content stream for imageUri is decoded to a possibly subsampled
 * bitmap, compressed to JPEG bytes, and stored Base64-encoded in the record's PRODUCT_ICON field.
 * It is then handed to an UpdateTask for "media", and the last step waits for that task to finish.
 * Each step clears the field it consumed, so steps must run in index order, and a missing input
 * makes a step report failure.
 */
package com.brilavex.ralsario;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.brilavex.dialog.TaskProgressDialog;
import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.UpdateTask;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.acra.ACRA;

/**
 * Provides a progress bar dialog while an asynchronous image upload occurs.
 */
public class CreateMediaProgressDialog extends TaskProgressDialog {

	public static final String LOG_TAG = "CreateMediaProgressDialog";

	/**
	 * Step indices; their order matches task_labels and the field hand-offs in performTask, and
	 * MAX_TASKS is the count reported by getTaskCount.
	 */
	public static final int TASK_STREAM = 0;
	public static final int TASK_DECODE = 1;
	public static final int TASK_FORMAT = 2;
	public static final int TASK_RENDER = 3;
	public static final int TASK_CONNECT = 4;
	public static final int TASK_UPLOAD = 5;
	public static final int MAX_TASKS = 6;

	public static final String[] task_labels = {
		"Streaming",
		"Decoding",
		"Formatting",
		"Rendering",
		"Connecting",
		"Uploading",  
	};

	protected InputStream inputStream;

	protected Bitmap inputBitmap;

	protected ByteArrayOutputStream outputStream;

	protected volatile int inSampleSize;

	protected volatile double img_size;

	protected UpdateTask uploadTask;

	protected Activity activity;

	protected Uri imageUri;

  public CreateMediaProgressDialog(Activity activity, TableRecord record, Uri imageUri) {
		super(activity, record);

		this.imageUri = imageUri;

		img_size = 0.0;

		setTaskLabels(task_labels);
	}

	public int getTaskCount() {
		return (MAX_TASKS);
	}

	public boolean performTask() {
		boolean success = false;

		try {

		// success starts true, so steps without their own check, such as TASK_STREAM, count as
		// done even when getImageStream returned null; the following step then fails on the null
		// field.
		success = true;
		switch (taskIndex) {

			case TASK_STREAM:
				inputStream = getImageStream(imageUri);
				break;

			case TASK_DECODE:
				if (inputStream != null) {
					try {
						inputBitmap = getImageBitmap(inputStream);
					} finally {
						try {
							inputStream.close();
						} catch (IOException io_err) {
						}
					}
					// The stream is closed and its reference dropped once decoded, so it is not kept
					// alive for later stages.
					inputStream = null;
				} else {
					success = false;
				}
				break;

			case TASK_FORMAT:
				if (inputBitmap != null) {
					outputStream = getOutputStream(inputBitmap);
					inputBitmap = null;
				} else {
					success = false;
				}
				break;

			case TASK_RENDER:
				if (outputStream != null) {
					setOutputStream(outputStream);
					outputStream = null;
				} else {
					success = false;
				}
				break;

			case TASK_CONNECT:
				success = uploadInit();
				if (success) {
					// The record has been passed to the UpdateTask, and the dialog's reference is
					// cleared here, so setOutputStream must already have run.
					record = null;
				}
				break;

			case TASK_UPLOAD:
				success = uploadImage();
				break;

		}

		} catch (OutOfMemoryError e) {
			// An allocation failure in any step is logged with that step's label and reported
			// silently through ACRA, without being rethrown.
			Log.w(LOG_TAG, "perormTask[" + imageUri + "]: " + task_labels[taskIndex] + ": memory allocation failure.");
			ACRA.getErrorReporter().handleSilentException(e);
		}

		return (success);
	}

	public InputStream getImageStream(Uri imageUri) {
		InputStream imageStream = null;

		try {
			imageStream = getActivity().getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException file_err) {
			Log.w(LOG_TAG, "uploadBitmap[" + imageUri+ "]: image not found: " + file_err);
		}

		return (imageStream);
	}

	public Bitmap getImageBitmap(InputStream imageStream) throws OutOfMemoryError {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decode budget is half of the currently free heap, capped at 1,024,000 bytes.
		double avail = Math.min(Runtime.getRuntime().freeMemory() / 2, (1024 * 1000));

		try {
			img_size = imageStream.available();
		} catch (IOException e) {}

		inSampleSize = 1;
		// available() serves as the image size estimate; above the budget the sample size is the
		// whole ratio plus one, e.g. 3,000,000 bytes against 1,024,000 gives 2 + 1 = 3. If
		// available() throws, img_size keeps its earlier value, 0 on first use, and the sample
		// size stays 1.
		if (avail > 0 && avail < img_size)
			inSampleSize = Math.max(1, (int) (img_size / avail) + 1);

		options.inSampleSize = inSampleSize; 
		return BitmapFactory.decodeStream(imageStream, null, options);
	}

	public ByteArrayOutputStream getOutputStream(Bitmap image) throws OutOfMemoryError {
		ByteArrayOutputStream stream = null;
		if (image != null) {
			stream = new ByteArrayOutputStream();
			// JPEG at quality 90; a failed compress yields a null stream, which makes TASK_RENDER
			// fail.
			if (!image.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
				stream = null;
			}
		}
		return (stream);
	}

	public boolean setOutputStream(ByteArrayOutputStream stream) throws OutOfMemoryError {
		boolean success = false;
		if (stream != null && record != null) {
			// Needs a non-null record, so it must run before TASK_CONNECT clears the field.
			record.setValue(BarcodeDbTable.PRODUCT_ICON, Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
			success = true;
		}
		return (success);
	}
	
	public boolean uploadInit() throws OutOfMemoryError {
		boolean success = false;
	
		if (record == null) {
			Log.w(LOG_TAG, "uploadInit: no record specified."); 
			return (success);
		}
		// An empty PRODUCT_ICON value means TASK_RENDER stored no image.
		if (record.getValue(BarcodeDbTable.PRODUCT_ICON).length() == 0) {
			Log.w(LOG_TAG, "uploadInit: no image specified."); 
			return (success);
		}

		uploadTask = new UpdateTask(getActivity(), record, "media");
		uploadTask.execute();
		// Yields until execute moves the task out of PENDING, so the RUNNING check in uploadImage
		// does not mistake a task that has not started for one that has finished.
		while (uploadTask.getStatus() == AsyncTask.Status.PENDING) {
			Thread.yield();
		}
		return (true);
	}
	
	public boolean uploadImage() throws OutOfMemoryError {
		// Depends on uploadTask having been set by uploadInit; the method yields until the task
		// leaves RUNNING, and a cancelled task counts as failure.
		while (uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			Thread.yield(); 
		}
		return (!uploadTask.isCancelled());
	}
	
	public void onClick(DialogInterface dialog, int which) { 
		// Interrupts _thread before the base class handles the button.
		_thread.interrupt();
		super.onClick(dialog, which);
	}

	public void setLabel(String str) {
		super.setLabel(str);
	}

	public void setErrorLabel() {
		setLabel("Failure - Image too large");
	}

}
