/*
 * Hosts three swipeable list tabs (Search, Scan, Track) and sends menu choices, shared text, scan
 * results, and picked contacts, apps, bookmarks and images either into background tasks or into
 * numbered dialogs. Finished database lookups call back into onLookupProgress and onLookup, which
 * drive the progress bar and refresh or switch tabs. A static instance field lets other classes
 * reach the live activity through static helpers such as openDialog, getDropbox and
 * invalidateData; it is set in onCreate and onStart and cleared in onDestroy. A scan result is
 * parked in static fields by onActivityResult and handled in onResume. Location updates run only
 * between onResume and onPause.
 */
package com.brilavex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;
import com.dropbox.sync.android.DbxAccount;
import com.dropbox.sync.android.DbxAccountInfo;
import com.dropbox.sync.android.DbxAccountManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.Contents;
import com.brilavex.dialog.CreateMediaDialog;
import com.brilavex.dialog.DynamicDialog;
import com.brilavex.dialog.ModifyGroupDialog;
import com.brilavex.preferences.Options;
import com.brilavex.ralsario.ActivityDialog;
import com.brilavex.ralsario.ContactDialog;
import com.brilavex.ralsario.CreateCommentDialog;
import com.brilavex.ralsario.EditProductDialog;
import com.brilavex.ralsario.FavoriteView;
import com.brilavex.ralsario.HelpActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brilavex.ralsario.ProductView;
import com.brilavex.ralsario.ScanMapWarnDialog;
import com.brilavex.ralsario.ScanView;
import com.brilavex.ralsario.SearchDialog;
import com.brilavex.ralsario.RalsaRioView;
import com.brilavex.ralsario.barcode.Barcode;
import com.brilavex.ralsario.barcode.ScanCode;
import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.UserDbTable;
import com.brilavex.ralsario.dropbox.Dropbox;
import com.brilavex.ralsario.dropbox.DropboxListener;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.options.AccountOptions;
import com.brilavex.ralsario.options.NetworkOptions;
import com.brilavex.ralsario.options.ScannerOptions;
import com.brilavex.ralsario.qrcode.AppPickerActivity;
import com.brilavex.ralsario.qrcode.BookmarkPickerActivity;
import com.brilavex.ralsario.qrcode.ImportActivity;
import com.brilavex.ralsario.qrcode.ImportGeoDialog;
import com.brilavex.ralsario.qrcode.ImportPaypalDialog;
import com.brilavex.ralsario.qrcode.ImportTextDialog;
import com.brilavex.ralsario.qrcode.ImportUSPSDialog;
import com.brilavex.ralsario.qrcode.ImportWifiDialog;
import com.brilavex.ralsario.remote.AccountCreate;
import com.brilavex.ralsario.remote.AccountRegister;
import com.brilavex.ralsario.remote.ActivityRefresh;
import com.brilavex.ralsario.remote.ContactLoad;
import com.brilavex.ralsario.remote.CryptRefresh;
import com.brilavex.ralsario.remote.LookupListener;
import com.brilavex.ralsario.remote.ProductSearch;
import com.brilavex.ralsario.remote.TableTask;
import com.brilavex.ralsario.remote.UpdateTask;
import com.ralsario.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.acra.ACRA;

/**
 * A barcode scanning application.
 */
public class MainActivity extends SherlockActivity
    implements LocationListener, LookupListener,
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener
{

	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	public final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Package of the runtime class, not necessarily the package declared above.
	 */
	public final String PACKAGE_NAME = getClass().getPackage().getName();

  /**
   * Dialog ids passed to showDialog or openDialog; onCreateDialog maps each id to a dialog class,
   * and DIALOG_WIKI_PRODUCT maps to none.
   */
  public final static int DIALOG_SEARCH = 0x1;

  public final static int DIALOG_ACTIVITY = 0x2;

  public final static int DIALOG_WIKI_PRODUCT = 0x3;

  public final static int DIALOG_MAP_WARN = 0x4;

  public final static int DIALOG_MODIFY_GROUP = 0x5;

  public final static int DIALOG_CREATE_COMMENT = 0x6;

  public final static int DIALOG_CREATE_MEDIA = 0x7;

  public final static int DIALOG_EDIT_PRODUCT = 0x8;

  /**
   * Used with  <code>ImportWifiDialog</code>.
   */
  public final static int DIALOG_IMPORT_WIFI = 0x0b;

  /**
   * Used with  <code>ImportGeoDialog</code>.
   */
  public final static int DIALOG_IMPORT_GEO = 0x0a;

  /**
   * Used with <code>ImportPaypalDialog</code>.
   */
  public final static int DIALOG_IMPORT_PAYPAL = 0x0c;

  /**
   * Shows a "plain" text editor.
   * Used with <code>ImportTextDialog</code>.
   */
  public final static int DIALOG_IMPORT_TEXT = 0x0e;

  /**
   * Used with  <code>ImportUSPSDialog</code>.
   */
  public final static int DIALOG_IMPORT_USPS = 0x0d;

  /** Minimum time between location updates (5 minutes). */
  public final static int LOCATION_DELAY_MIN = 300000;

  /** Minimum distance between location updates (meters). */
  public final static int LOCATION_DIST_MIN = 400;

  /**
   * The detector created from this listener sees every touch through dispatchTouchEvent while
   * flingEnabled is true; horizontal flings move between tabs.
   */
  protected FlingListener fling;
  protected GestureDetector gesture;

  /**
   * Every child of this view is cast to BaseListView by generateTab and onLookup, so only
   * BaseListView tabs may be added to it.
   */
  protected RalsaRioView main_view;

  /**
   * Record for the next dialog: onPrepareDialog hands it to DynamicDialog instances, and a
   * PICK_MEDIA result uploads its image into it.
   */
  protected TableRecord dialogRecord;

  protected ExpandableListView list;

  /**
   * Epoch time in seconds up to which a second back press exits; it starts at 0, so the first
   * press only shows the toast.
   */
  protected long backPressed;

  /**
   * Registered in onStart and unregistered in onStop, so the register and unregister calls stay
   * paired.
   */
  protected BroadcastReceiver screenReceiver;

  /** Receives notification broadcasts. */
  protected NoteReceiver noteReceiver;

  /**
   * Toggled from anywhere through the static setFling.
   */
  protected boolean flingEnabled = true;

  /**
   * Cleared in onPause and on screen-off; isActive also requires a connected network, and dialogs
   * opened through isActive are dropped while it is false.
   */
  protected boolean active = true;

	/**
   * The last known location of the user.
   */
  protected Location location;

  /**
   * TableTask objects whose progress onLookupProgress averages; finished ones are pruned on each
   * progress call.
   */
  protected Vector taskList = new Vector();

  /**
   * Set by onShow and cleared by onDismiss; passing null to setVisibleDialog dismisses the tracked
   * dialog first.
   */
  protected volatile DialogInterface visibleDialog;

	/**
	 * Static so that the static clearScanResult can dismiss the dialog that startScanResult
	 * opened.
	 */
	protected static volatile ProgressDialog scanResultProgress;

	/**
	 * Hash of the activity intent, recorded whenever clearScanResult runs.
	 */
	protected int intentHash;

	/**
	 * Stays set until clearScanResult runs, so each onResume in between starts the scan handling
	 * and its progress dialog again.
	 */
	protected static volatile IntentResult scanResult;

  /**
   * Latest live activity, or null after onDestroy; read through getInstance by the static helpers.
   */
  protected static MainActivity instance;

	/**
	 * Stays null unless the Dropbox option was on in onCreate, and createDropbox returns null
	 * while it is null.
	 */
	private DbxAccountManager mDbxAcctMgr;

	/**
	 * Account type passed to AccountCreate when a linked Dropbox account is recorded.
	 */
	public final static String ACCOUNT_DROPBOX = "Dropbox";

	/**
	 * Created on the first createDropbox call and reused afterwards, so listeners added by callers
	 * accumulate on the same object.
	 */
	protected Dropbox dropbox;

	/**
	 * Ensures startLink is requested at most once per activity instance, even if linking fails.
	 */
	protected boolean dropboxVerified;

	/**
	 * Bring up the Dropbox Authorization request.
	 */
  public final static int PICK_DROPBOX = 2001;

  /**
   * Request code for an image pick whose result is uploaded as the icon of the dialog record.
   */
  public final static int PICK_MEDIA = 2002;

	/**
	 * NoteReceiver answers broadcasts of this action by refreshing the activity history.
	 */
	public final static String ACTION_NOTIFICATION = "com.brilavex.notification";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {

		// Set before anything else so static helpers called during setup already reach this
		// activity.
		instance = this;

    super.onCreate(savedInstanceState);

		// Lookups run through Database report their progress and results to this activity.
		Database.setLookupListener(this);
		
    // progress bar window feature
    requestWindowFeature(Window.FEATURE_PROGRESS);

    /** New TabView - ViewAnimator */
    main_view = new RalsaRioView(this);

    // Tabs are added in the order Search, Scan, Track; flings step through this order, and
    // onLookup switches tabs by their index.
    ProductView search_tab = new ProductView(this, "Search");
    search_tab.setIcon(getResources().getDrawable(R.drawable.search_icon_32));
    main_view.addView(search_tab, 
				new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));

    ScanView scan_tab = new ScanView(this, "Scan");
    scan_tab.setIcon(getResources().getDrawable(R.drawable.scan_icon_32));
    main_view.addView(scan_tab, 
				new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));

    FavoriteView fav_tab = new FavoriteView(this, "Track");
    fav_tab.setIcon(getResources().getDrawable(R.drawable.folder_icon_32));
    main_view.addView(fav_tab, 
				new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));

    setContentView(main_view);

    // Semi-transparent grey background for the action bar (alpha 0x40).
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0x40404040));
    getSupportActionBar().setHomeButtonEnabled(false);

    fling = new FlingListener(main_view);
    gesture = new GestureDetector(fling);

    // Text shared from another app; image and video shares are ignored. A 12- or 13-digit numeric
    // text (UPC-A or EAN-13 length), such as "012345678905", starts a product search, while other
    // plain text becomes a code.
    Intent intent = getIntent();
    if (Intent.ACTION_SEND.equals(intent.getAction()) &&
				!intent.getType().startsWith("image/") &&
				!intent.getType().startsWith("video/")) {
      // handle sent text.
			if (intent.getType().startsWith("text/")) {
				String data = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (Barcode.isNumeric(data) && 
						(data.length() == 12 || data.length() == 13)) {
					ProductSearch search = new ProductSearch(this, data);
					search.execute(new Void[0]);
				} else if (intent.getType().equals("text/plain")) {
				  // location is still null here, because updates only start in onResume.
				  ScanCode scan = new ScanCode(this, location, data);
				}
			}
    }

		// Unlike screenReceiver, this receiver stays registered from onCreate until onDestroy.
		IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION);
		filter.addAction(ACTION_NOTIFICATION);
		noteReceiver = new NoteReceiver();
		registerReceiver(noteReceiver, filter);
		
		// When there is no linked account, createDropbox(null) starts the link, and its outcome
		// arrives in onActivityResult under PICK_DROPBOX.
		if (Options.getBool(this, "com.ralsario.dropbox")) {
			mDbxAcctMgr = DbxAccountManager.getInstance(getApplicationContext(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
			if (!mDbxAcctMgr.hasLinkedAccount()) {
					// Builds the Dropbox object the link's result reaches, and starts the link.
					createDropbox(null);
			}
		}

  }
		
  /**
   * Initiates location updates.
   * @note Requires ACCESS_FINE_LOCATION
   */
  public void initLocationUpdate()
  {
    // With the option off, location is cleared, so scans made later carry no position.
    if (!Options.getBool(this, "com.ralsario.location")) {
      location = null; // no position is sent while the option is off
      return;
    }

    LocationManager loc_mgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    if (loc_mgr == null)
      return; // device does not have location manager

    // Registers with every provider, enabled or not. LOCATION_DELAY_MIN and LOCATION_DIST_MIN are
    // the minimum interval and distance between updates, and each update reaches
    // onLocationChanged.
    List<String> providers = loc_mgr.getAllProviders();
    for (String provider : providers) {
      try {
        loc_mgr.requestLocationUpdates (provider, LOCATION_DELAY_MIN, LOCATION_DIST_MIN, this);
        Log.v(LOG_TAG, "Enabled '" + provider + "' Location Manager updates.");
      } catch (IllegalArgumentException ill_err) {
        Log.w(LOG_TAG, "initLocationUpdates: unknown provider \"" + provider + "\".", ill_err);
      } catch (SecurityException sec_err) {
        Log.w(LOG_TAG, "initLocationUpdates: unknown provider \"" + provider + "\".", sec_err);
      }
    }
  }

  /**
   * Android delivers onActivityResult before onResume, so a scan stored there is picked up by
   * startScanResult below.
   */
  @Override
  public void onResume()
  {
    super.onResume();

    initLocationUpdate();

		setActive(true);

		AccountRegister.register();

		startScanResult();

		checkVersion();

  }

	/**
	 * Records the current application version.
	 */
	public void checkVersion()
	{ 

		// On a mismatch the app version is stored; for example, stored 124 and app 125 leaves 125
		// stored.
		int u_version = Options.getInt(this, "com.ralsario.version");
		int version = Options.getAppVersion(this);
		if (u_version != version) {
			Options.setValue(this, "com.ralsario.version", version);

			if ((u_version / 10) == (version / 10)) {
				return;
			}
		}
	}


  @Override
  public void onPause()
  {
    super.onPause();

    // removeUpdates(this) drops this listener from every provider it was registered with in
    // initLocationUpdate.
    LocationManager loc_mgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    if (loc_mgr != null) {
      Log.v(LOG_TAG, "Disabled all Location Manager updates.");
      loc_mgr.removeUpdates(this);
    }

		// While inactive, showDialog(int, TableRecord), openDialog and closeDialog do nothing.
		setActive(false);

  }

	/**
	 * @return True if the string is a numeric type only. False otherwise.
	 */
	public static boolean isNumeric(String str) {
		// str must not be null. An empty string returns true because the loop never runs, and
		// Character.isDigit also accepts non-ASCII digits.
		for (char c : str.toCharArray()) {
			if (!Character.isDigit(c))
				return false;
		}
		return true;
	}

  @Override
  public void onStart()
  {
		// Reassigned on each start so a restarted activity becomes the static target again.
		instance = this;

    super.onStart();

		Database.setLookupListener(this);
		
    // Register SCREEN_ON and SCREEN_OFF
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    // The receiver object is created once and reused by every later start/stop pair.
    if (screenReceiver == null)
      screenReceiver = new ScreenReceiver();
    registerReceiver(screenReceiver, filter);

  }

  /**
   * Expects outHeight and outWidth to be filled in, for example by a bounds-only decode. For a
   * 1000x800 image and a 100x100 request, the halves are 500 and 400; the size doubles to 2 and
   * then to 4, and stops because 400/4 is not above 100. It returns 4. An image no larger than the
   * request gives 1.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      // Largest power of two that keeps both halved dimensions above the requested size.
      int x_height = height / 2;
      int x_width = width / 2;
      inSampleSize = 1;
      while ((x_height / inSampleSize) > reqHeight &&
          (x_width / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  public void uploadBitmap(Uri imageUri, TableRecord rec)
  {
    // Uploads with the default "media" action.
    uploadBitmap(imageUri, rec, "media");
  }

  public void uploadBitmap(Uri imageUri, TableRecord rec, String action)
  {
    // freeMemory is the free space in the current heap, not the most the VM may still grow to.
    double avail_heap = Runtime.getRuntime().freeMemory();
    InputStream inputStream;
    double img_size;

    try {
      inputStream = getContentResolver().openInputStream(imageUri);
      img_size = 0.0;
      try {
        // available() gives an estimate in bytes; when it fails or reports 0, img_size stays 0 and
        // no subsampling is applied.
        img_size = inputStream.available();
      } catch (IOException io_err) {
      }
    } catch (FileNotFoundException file_err) {
      Log.w(LOG_TAG, "uploadBitmap[" + imageUri + "]: image not found: " + file_err);
      return;
    }

    BitmapFactory.Options opt = new BitmapFactory.Options();
    int sample_size = 1;
    // The subsample factor is the rounded ratio of image size to free heap. A 6 MB stream with 2
    // MB free gives 3; with enough free heap it stays 1.
    if (avail_heap > 0.0 && avail_heap < img_size) {
      sample_size = Math.max(1, (int)Math.round(img_size / avail_heap));
    }
    opt.inSampleSize = sample_size;

    Bitmap image;

    try {
      // An OutOfMemoryError is reported silently through ACRA and ends the upload; the finally
      // block closes the stream on every path.
      image = BitmapFactory.decodeStream(inputStream, null, opt);
    } catch (OutOfMemoryError oom_err) {
      Log.w(LOG_TAG, "uploadBitmap[" + imageUri + "]: image too large." );
      ACRA.getErrorReporter().handleSilentException(oom_err);
      return;
    } finally {
      try {
        inputStream.close();
      } catch (IOException io_err) {
      }
    }

    // decodeStream returns null for data it cannot decode.
    if (image == null) {
      Log.w(LOG_TAG, "uploadBitmap: failure decoding image.");
      return; 
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument 0 has no effect on the output.
    image.compress(Bitmap.CompressFormat.PNG, 0, out);

    String b64Str;
    try {
      b64Str = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    } catch (OutOfMemoryError oom_err) {
      Log.w(LOG_TAG, "uploadBitmap[" + imageUri + "]: jpeg encoding too large." );
      ACRA.getErrorReporter().handleSilentException(oom_err);
      return;
    }

    // The Base64 image goes into the PRODUCT_ICON column, and UpdateTask sends the record with the
    // given action.
    rec.setValue(BarcodeDbTable.PRODUCT_ICON, b64Str);
		UpdateTask update = new UpdateTask(this, rec, action);
		update.execute(new Void[0]);

  }

	
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode) {
      case IntentIntegrator.REQUEST_CODE:
        // bar code scan
        if (intent != null && resultCode != RESULT_CANCELED) {
          IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
          // Only stored here; onResume, which runs next, starts the handling.
          this.setScanResult(scanResult);
				}
        break;
      // On success, listeners are told OK and initDropbox then writes files and records the
      // account; nothing happens if no Dropbox object exists.
      case PICK_DROPBOX:
        if (resultCode == Activity.RESULT_OK) {
					if (dropbox != null)  {
						dropbox.fireOnConnect(Dropbox.DBX_CONNECT_OK);
						initDropbox(dropbox);
					}
           
         } else {
            // ... Link failed or was cancelled by the user.
           if (dropbox != null) 
						 dropbox.fireOnConnect(Dropbox.DBX_CONNECT_ERROR);
         }
         break;

			// The image is attached to the record set through setDialogRecord; with no record, the
			// pick is logged and dropped.
			case PICK_MEDIA:
				if (intent != null) {
					Uri imageUri = intent.getData();
					TableRecord rec = getDialogRecord();
					if (rec == null) {
						Log.w(LOG_TAG, "PICK_MEDIA received with no record association.");
						break;
					}
					uploadBitmap(imageUri, rec);
				}

				break;

      // Result of the contact picker from the "contact" menu item: the tracked dialog is
      // dismissed, then the contact is stored as a record.
      case 1001:
        // contact ...
        if (intent != null) {
          setVisibleDialog(null);
          Uri uri = intent.getData();
          saveContactAsBarcode(uri);
        }
        break;

      // 1002 is the app picker and 1000 the bookmark picker; both return a "url" extra that
      // becomes a code.
      case 1002:
      case 1000:
        // app or bookmark
        if (intent != null) {
          String url = intent.getStringExtra("url");
          ScanCode scan = new ScanCode(this, location, url);
        }
        break;

      default:
        super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();

    Log.d(LOG_TAG, "onStop");
    if (screenReceiver != null)
      unregisterReceiver(screenReceiver);

  }

  @Override
  protected void onDestroy()
  {

    // Cleared only while it still points here, so a listener set by another instance stays in
    // place.
    if (Database.getLookupListener() == this) {
			Database.setLookupListener(null);
		}

		if (mDbxAcctMgr != null) {
			mDbxAcctMgr = null;
		}
		
		// Every table task is cancelled, so no callback reaches this dying activity.
		TableTask.cancelAll();

		if (noteReceiver != null)
			unregisterReceiver(noteReceiver);

		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes all notifications the app has posted.
		nm.cancelAll();

    if (main_view != null)
			main_view.onDestroy();

		Database.getInstance(this).close();

		// From here on, the static helpers see null and do nothing.
		instance = null;

    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Every item has id Menu.NONE; onOptionsItemSelected dispatches on the lowercased title, so
    // renaming a title here requires changing its string match there.
    SubMenu sub_menu = menu.addSubMenu(/* menu text while hidden */ "");
    sub_menu.setIcon(R.drawable.nav_24); // display an icon by default

    SubMenu import_sub = sub_menu.addSubMenu("New");
    import_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "App");
    import_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "Bookmark");
    import_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "Contact");
    import_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "Location");
    import_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "QR Code");
    import_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "USPS");
    import_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "Wifi");
    import_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "Text");
    import_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "Paypal");

    sub_menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Search");
    sub_menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Scan");
    sub_menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Contacts");
    sub_menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "History");
    sub_menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Crypt");

    SubMenu opt_sub = sub_menu.addSubMenu("Options");
    opt_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "Account Settings");
    opt_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "Network Settings");
    opt_sub.add(Menu.NONE, Menu.NONE, Menu.NONE, "Scanner Settings");

    sub_menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Help");
    sub_menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Exit");

    // Shows the navigation submenu as an action item, with its text as well.
    sub_menu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    return true;
  }

  /**
   * Synchronized for the volatile field. Null dismisses the current dialog before clearing it,
   * while a non-null dialog replaces the old one without dismissing it.
   */
  public synchronized void setVisibleDialog(DialogInterface dlg)
  {
    if (dlg == null) {
      DialogInterface dlg_iface = getVisibleDialog();
      if (dlg_iface != null)
        dlg_iface.dismiss();
    }
    this.visibleDialog = dlg;
  }

  public DialogInterface getVisibleDialog()
  {
    return (visibleDialog);
  }

  @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
      boolean handled = false;

      // Titles are compared in lower case, for example "QR Code" becomes "qr code"; the titles are
      // distinct, so at most one branch across the separate if-chains runs.
      String opt = item.getTitle().toString().toLowerCase();
      if (opt.equals("exit")) {
        finish();
        handled = true;
      } else if (opt.equals("scan")) {
        /** Perform a barcode scan of the kinds that Scanner Settings decode. */
        String formats = (Options.getBool(this, ScannerOptions.OPT_SCAN_1D) ? "," + IntentIntegrator.ONE_D_CODE_TYPES : "")
            + (Options.getBool(this, ScannerOptions.OPT_SCAN_QRCODE) ? "," + IntentIntegrator.QR_CODE_TYPES : "")
            + (Options.getBool(this, ScannerOptions.OPT_SCAN_MATRIX) ? ",DATA_MATRIX" : "");
        // With 1D and QR enabled and Data Matrix off, formats is ",<1D types>,<QR types>", and the
        // leading comma is stripped; with every option off, an empty string is passed.
        AlertDialog dlg = IntentIntegrator.initiateScan(this, IntentIntegrator.DEFAULT_TITLE,
            IntentIntegrator.DEFAULT_MESSAGE, IntentIntegrator.DEFAULT_YES, IntentIntegrator.DEFAULT_NO,
            formats.replaceFirst("^,", ""));
        // A dialog returned by initiateScan is shown here.
        if (dlg != null)
          dlg.show();
        handled = true;
      } else if (opt.equals("search")) {
        /** Perform a product search. */
        showDialog(DIALOG_SEARCH);
        handled = true;
      } else if (opt.equals("app")) {
        // App picker; its "url" result arrives under request code 1002.
        Intent intent = new Intent(Intent.ACTION_PICK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setClassName(this, AppPickerActivity.class.getName());
        startActivityForResult(intent, 1002);
        handled = true;
      } else if (opt.equals("bookmark")) {
        Intent intent = new Intent(Intent.ACTION_PICK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setClassName(this, BookmarkPickerActivity.class.getName());
        startActivityForResult(intent, 1000);
      }

      // System contact picker; its result arrives under request code 1001.
      if (opt.equals("contact")) {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				contactPickerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivityForResult(contactPickerIntent, 1001);
        handled = true;
      } else if (opt.equals("text")) {
        // "text" opens ImportActivity, while "qr code" opens the ImportTextDialog.
        Intent intent = new Intent(this, ImportActivity.class);
        startActivity(intent);
        handled = true;
      } else if (opt.equals("qr code")) {
        showDialog(DIALOG_IMPORT_TEXT);
        handled = true;
      } else if (opt.equals("location")) {
        showDialog(DIALOG_IMPORT_GEO);
        handled = true;
      } else if (opt.equals("wifi")) {
        showDialog(DIALOG_IMPORT_WIFI);
        handled = true;
      } else if (opt.equals("paypal")) {
        showDialog(DIALOG_IMPORT_PAYPAL);
        handled = true;
      } else if (opt.equals("usps")) {
        showDialog(DIALOG_IMPORT_USPS);
        handled = true;
      }

      if (opt.equals("account settings")) {
        Intent intent = new Intent(this, AccountOptions.class);
        startActivity(intent);
        handled = true;
      } else if (opt.equals("network settings")) {
        Intent intent = new Intent(this, NetworkOptions.class);
        startActivity(intent);
        handled = true;
      } else if (opt.equals("scanner settings")) {
        Intent intent = new Intent(this, ScannerOptions.class);
        startActivity(intent);
        handled = true;
      }

      if (opt.equals("history")) {
        // Each of these choices starts a background refresh task instead of opening a screen.
        new ActivityRefresh(this).execute(new Void[0]);
        handled = true;
      } else if (opt.equals("contacts")) {
        new ContactLoad(this).execute(new Void[0]);
        handled = true;
      } else if (opt.equals("crypt")) {
        new CryptRefresh(this).execute(new Void[0]);
        handled = true;
      } else if (opt.equals("help")) {
        /* *
         * use intent to call the "help" activity
         */
        Intent intent = new Intent(this, HelpActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        /* *
         * .put request: 
         *     key="requested_page_key"
         */
        String id = "index";
        // The help activity opens the page named by this extra, here "index.html".
        intent.putExtra("requested_page_key", id + ".html");

        startActivity(intent);

        handled = true;
      }

      return (handled);
    }

  public void setDialogRecord(TableRecord rec)
  {
    this.dialogRecord = rec;
  }

  public TableRecord getDialogRecord()
  {
    return (this.dialogRecord);
  }

  /**
   * Works only while isActive holds, meaning a connected network and a resumed activity with the
   * screen on. Otherwise the call is dropped and the stored record is left unchanged.
   */
  public void showDialog(int id, TableRecord rec)
  {
		if (isActive()) {
			setDialogRecord(rec);
			showDialog(id);
		}
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
		Log.w("MainActivity", "onPrepareDialog: " + id);

    // Managed dialogs are created once and reused, so the current record is pushed into
    // DynamicDialog instances on every show rather than only at creation.
    if (dialog instanceof DynamicDialog) {
      DynamicDialog d = (DynamicDialog)dialog;
      d.setRecord(getDialogRecord());
    }

  }

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Tracks whichever dialog reports its dismissal to this activity.
		setVisibleDialog(null);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		setVisibleDialog(dialog);
	}

  @Override
  public Dialog onCreateDialog(int id)
  {
    Dialog dlg = null;

    // DIALOG_WIKI_PRODUCT and unknown ids return null.
    switch(id) {

      case DIALOG_SEARCH:
        dlg = new SearchDialog(this);
        break;

      case DIALOG_MAP_WARN:
        dlg = new ScanMapWarnDialog(this, getDialogRecord());
        break;

      case DIALOG_ACTIVITY:
        dlg = new ActivityDialog(this);
        break;

      case DIALOG_MODIFY_GROUP:
        dlg = new ModifyGroupDialog(this);
        break;

      case DIALOG_WIKI_PRODUCT:
        break;

      case DIALOG_IMPORT_TEXT:
        {
          dlg = new ImportTextDialog(this);
          break;
        }

      case DIALOG_IMPORT_WIFI:
        {
          dlg = new ImportWifiDialog(this);
          break;
        }

      case DIALOG_IMPORT_GEO:
        {
          dlg = new ImportGeoDialog(this);
          break;
        }

      case DIALOG_IMPORT_PAYPAL:
        {
          dlg = new ImportPaypalDialog(this);
          break;
        }

      case DIALOG_IMPORT_USPS:
        {
          dlg = new ImportUSPSDialog(this);
          break;
        }

			case DIALOG_CREATE_COMMENT:
				dlg = new CreateCommentDialog(this);
				break;

			case DIALOG_CREATE_MEDIA:
				dlg = new CreateMediaDialog(this);
				break;

			case DIALOG_EDIT_PRODUCT:
				dlg = new EditProductDialog(this);
				break;


    }

    return (dlg);
  }

  @Override
  public void onLocationChanged(Location loc)
  {
    // The latest fix from any provider replaces the previous one, whatever its accuracy.
    this.location = loc;
  }

  @Override
  public void onProviderDisabled(String provider) { }

  @Override
  public void onProviderEnabled(String provider) { }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) { }

  @Override
  public void onLookupProgress(TableTask inTask)
  {
    double tot_val;
    int progress;

    // Finished tasks are dropped, so the average covers the tasks still running.
    for (int i = taskList.size() - 1; i >= 0; i--) {
      // Walks backwards so that removing an element does not shift indices that are still to be
      // visited.
      if (((TableTask)taskList.elementAt(i)).isFinished())
        taskList.removeElementAt(i);
    }
    if (!taskList.contains(inTask))
      taskList.add(inTask);

    // Each task is added to taskList once. The list is never empty at the division because inTask
    // was just added.
    tot_val = 0.0;
    for (int i = 0; i < taskList.size(); i++) {
      TableTask task = (TableTask)taskList.elementAt(i);
      tot_val += task.getProgressPercent();
    }
    tot_val /= taskList.size();
    // Progress values are treated as fractions from 0 to 1. For two tasks at 0.2 and 0.6 the
    // average is 0.4, which sets the bar to 4000 of its 10000 range; an average of 0.9 or more
    // hides the bar.
    if (tot_val == 0.0)
      return; // not started yet (loading in background)

    if (tot_val >= 0.9) {
      //done with remote operations.

      setSupportProgressBarVisibility(false);

    } else {
      progress = (int)(10000 * tot_val);

      setSupportProgress(progress);
      setSupportProgressBarVisibility(true);

    }

  }

	public void generateTab(TableRecord rec)
	{
		// A page name longer than 16 characters is cut to 16 and followed by "..".
		final int MAX_PAGE_LEN = 16;

		String page_name = rec.getValue("_page");
		if (page_name != null &&
				page_name.length() > MAX_PAGE_LEN)
			page_name = page_name.substring(0, MAX_PAGE_LEN) + "..";
		// The page name only decides whether to go on; every tab showing the record's table
		// receives the whole record through verifyTab.
		if (page_name != null && !page_name.trim().equals("")) {
			for (int i = 0; i < main_view.getChildCount(); i++) {
				BaseListView v = (BaseListView)main_view.getChildAt(i);

				if (v.getTable().getName().equals(rec.getTable().getName())) {
					v.verifyTab(rec);
				}

			}
		}
		
	}


  @Override
  public void onLookup(TableRecord rec)
  {
    final int MAX_PAGE_LEN = 16;
		boolean set_tab = false;

    String set_tab_name = null;

    BaseListView cur_view = (BaseListView)main_view.getChildAt(main_view.getDisplayedChild());
    DatabaseTable main_table = rec.getTable();

    // A finished lookup hides any remaining progress bar.
    setSupportProgressBarVisibility(false);

    // Names of the tables whose tabs must reload, without duplicates: the record's own table plus
    // those of its children.
    Vector pi = new Vector(); // list of pages to invalidate
    pi.add(rec.getTable().getName());

		generateTab(rec);

    TableRecord[] ch_list = rec.getChildList();
    for (int i = 0; i < ch_list.length; i++) {

			// verify tabs of created records.
			if (ch_list[i].getIntValue("_create") !=
					-1)
				generateTab(ch_list[i]);

      // add the page record.
      if (!pi.contains(ch_list[i].getTable().getName())) {
        pi.add(ch_list[i].getTable().getName());
      }

      // activate page from event if event is a lookup.
      if (!rec.getValue("_table").equals("Refresh"))
        set_tab_name = ch_list[i].getValue("_page");


    } // child list

    // Truncated the same way as in generateTab, so the name matches the tab options it is looked
    // up in.
    if (set_tab_name != null && set_tab_name.length() > MAX_PAGE_LEN)
      set_tab_name = set_tab_name.substring(0, MAX_PAGE_LEN) + "..";

    for (int i = 0; i < main_view.getChildCount(); i++) {
      BaseListView v = (BaseListView)main_view.getChildAt(i);

      // Only the first tab that has an option with this name is selected and brought to the front.
      if (set_tab_name != null && !set_tab) {
        TabOpt opt = v.getOpt(set_tab_name);
        if (opt != null) {
          v.setOpt(opt);

          // switch tab to lastest search event.
          if (main_view.getDisplayedChild() != i) {
            main_view.setDisplayedChild(i);
          }
          set_tab = true;
        }
      }

      // Every tab whose table appears in pi reloads, whether or not it was switched to.
      if (pi.contains(v.getTable().getName()))
        v.invalidateData();

    }

    /**
     * Exit activity if the user was looking for it ('result' data).
     */
    Intent intent = getIntent();
    // When launched with the "result" extra, the activity returns its intent as OK and closes
    // after the first lookup.
    if (intent.getBooleanExtra("result", false)) {
      setResult(RESULT_OK, intent);
      finish();
    }

  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent e)
  {
    // Child views get the touch first; the detector only observes, and its return value is
    // ignored, so a fling never consumes the touch.
    boolean ret = super.dispatchTouchEvent(e);
		if (flingEnabled) { 
			gesture.onTouchEvent(e);
		}
    return (ret);
  }

	public boolean isActive()
	{
		ConnectivityManager conMgr = (ConnectivityManager)
			getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is available, which makes the activity
		// inactive.
		NetworkInfo ni = conMgr.getActiveNetworkInfo();
		return ni != null && ni.getState() == NetworkInfo.State.CONNECTED && this.active;
	}

	void setActive(boolean b) 
	{
		this.active = b;
	}


  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  public class FlingListener
    extends GestureDetector.SimpleOnGestureListener
  {

    /**
     * 64 pixels in raw screen coordinates; a vertical move of more than twice this rejects the
     * fling.
     */
    public final static int MIN_FLING_DIST = 128/2;

    protected ViewAnimator anim;

    public FlingListener(ViewAnimator view)
    {
      this.anim = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY)
    {
      if (e1.getRawY() - e2.getRawY() > 2 * MIN_FLING_DIST ||
          e2.getRawY() - e1.getRawY() > 2 * MIN_FLING_DIST) {

        // ignore mixture of horizontal and vertical motions.
        return (false);

      }

      // For example, a drag from x=300 to x=200 with 50 pixels of vertical drift moves 100 to the
      // left, which is more than 64, so the next tab is shown; a rightward drag shows the previous
      // one. Velocity is ignored.
      if (e2.getRawX() - e1.getRawX() > MIN_FLING_DIST) {
        anim.showPrevious();
        return (true);
      }
      if (e1.getRawX() - e2.getRawX() > MIN_FLING_DIST) {
        anim.showNext();
        return (true);
      }
      return (false);
    }

  }


  public RalsaRioView getMainView()
  {
    return (main_view);
  }

  public Location getLocation()
  {
    return (location);
  }

  /**
   * Creates a "Contact" record from a picked contact and submits it.
   */
  private void saveContactAsBarcode(Uri contactUri)
  {
    // Returns without saving when the contact cannot be read.
    Bundle bundle = getContactAsBundle(contactUri);
    Vector v = new Vector();
    if (bundle == null)
      return;

    String name = bundle.getString("name");
    String organization = bundle.getString("company");
    String address = bundle.getString("postal");

    v.clear();
    // Missing phone keys add nulls, so each index matches its key; phones[0] and phones[1] below
    // require PHONE_KEYS to have at least two entries.
    for (int x = 0; x < Contents.PHONE_KEYS.length; x++) {
      v.add(bundle.getString(Contents.PHONE_KEYS[x]));
    }
    String[] phones = (String[])v.toArray(new String[v.size()]);

    v.clear();
    for (int x = 0; x < Contents.EMAIL_KEYS.length; x++) {
      // Empty addresses are skipped, so emails holds only real values.
      String str = bundle.getString(Contents.EMAIL_KEYS[x]);
      if (str != null && str.length() != 0)
        v.add(str);
    }
    String[] emails = (String[])v.toArray(new String[v.size()]);

    String url = bundle.getString("URL_KEY");
    String note = bundle.getString("NOTE_KEY");

    // Without a "User" table, nothing is saved.
    DatabaseTable table = Database.getInstance(this).getTable("User");
    if (table == null)
      return;

    String email_str = "";
    for (int i = 0; i < emails.length; i++) {
      if (!email_str.equals(""))
        email_str = email_str + ", ";
      email_str = email_str + emails[i];
    }

    // first available identifier for the contact page
    String page_id = (name != null && name.length() != 0) ? name :
      (emails.length != 0 ? emails[0] :
       (phones.length != 0 ? phones[0] : url));

    TableRecord user = table.newRecord(Options.getApiId(this));
    user.setValue("_table", "Contact");
    user.setValue(UserDbTable.USER_URL, url);
    user.setValue(UserDbTable.USER_MOTTO, note);
    user.setValue("_page", "Contact");
    // The page id is the API id, a slash, and the chosen identifier.
    user.setValue("_pageid", Options.getApiId(this) + "/" + page_id);
    user.setValue(UserDbTable.USER_NAME, email_str);
    user.setValue(UserDbTable.CONTACT_NAME, name);
    user.setValue(UserDbTable.CONTACT_ADDRESS, address);
    user.setValue(UserDbTable.USER_CLASS, organization);
    user.setValue(UserDbTable.USER_SHOW_COMMENTS, note);
    user.setValue(UserDbTable.CONTACT_HOME_PHONE, phones[0]);
    user.setValue(UserDbTable.CONTACT_MOBILE_PHONE, phones[1]);

    // Sent as a "create" action, with ContactDialog attached to the task.
    UpdateTask task = new UpdateTask(this, user, "create");
    task.setDialog(new ContactDialog(this));
    task.execute(new Void[0]);
  }

  private void showContactAsBarcode(Uri contactUri)
  {
    Bundle bundle = getContactAsBundle(contactUri);
    if (bundle == null)
      return;

    // Hands the contact bundle to the ZXing encode activity, which renders it as a QR code.
    Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    intent.putExtra("ENCODE_TYPE", "CONTACT_TYPE");
    intent.putExtra("ENCODE_DATA", bundle);
    intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
    startActivity(intent);
  }

  /**
   * Reads name, phone numbers, postal address and e-mail addresses of a contact.
   * @return The contact data, or null if the contact could not be read.
   */
  private Bundle getContactAsBundle(Uri contactUri)
  {
    if (contactUri == null)
      return (null);

    ContentResolver resolver = getContentResolver();
    Bundle bundle = new Bundle();

    Cursor cursor;
    try {
      // A URI the resolver rejects gives null instead of an exception.
      cursor = resolver.query(contactUri, null, null, null, null);
    } catch (IllegalArgumentException arg_err) {
      return (null);
    }
    if (cursor == null)
      return (null);

    String id;
    String name;
    boolean hasPhone;
    try {
      // Only the first row is read; the finally block closes the cursor, including on the early
      // return.
      if (!cursor.moveToFirst())
        return (null);
      id = cursor.getString(cursor.getColumnIndex("_id"));
      name = cursor.getString(cursor.getColumnIndex("display_name"));
      hasPhone = cursor.getInt(cursor.getColumnIndex("has_phone_number")) > 0;
    } finally {
      cursor.close();
    }

    if (name != null && name.length() > 0)
      bundle.putString("name", massageContactData(name));

    if (hasPhone) {
      Cursor phonesCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
          "contact_id=?", new String[] { id }, null);
      if (phonesCursor != null) {
        try {
          int phonesNumberColumn = phonesCursor.getColumnIndex("data1");
          // Stores at most PHONE_KEYS.length numbers; an empty number still uses up its key slot,
          // because foundPhone advances anyway.
          for (int foundPhone = 0; phonesCursor.moveToNext() &&
              foundPhone < Contents.PHONE_KEYS.length; foundPhone++) {
            String number = phonesCursor.getString(phonesNumberColumn);
            if (number != null && number.length() > 0)
              bundle.putString(Contents.PHONE_KEYS[foundPhone], massageContactData(number));
          }
        } finally {
          phonesCursor.close();
        }
      }
    }

    Cursor methodsCursor = resolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
        "contact_id=?", new String[] { id }, null);
    if (methodsCursor != null) {
      try {
        // Only the first postal address of the contact is kept.
        if (methodsCursor.moveToNext()) {
          String data = methodsCursor.getString(methodsCursor.getColumnIndex("data1"));
          if (data != null && data.length() > 0)
            bundle.putString("postal", massageContactData(data));
        }
      } finally {
        methodsCursor.close();
      }
    }

    Cursor emailCursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
        "contact_id=?", new String[] { id }, null);
    if (emailCursor != null) {
      try {
        int emailColumn = emailCursor.getColumnIndex("data1");
        // Like phones, an empty address still uses up its key slot.
        for (int foundEmail = 0; emailCursor.moveToNext() &&
            foundEmail < Contents.EMAIL_KEYS.length; foundEmail++) {
          String email = emailCursor.getString(emailColumn);
          if (email != null && email.length() > 0)
            bundle.putString(Contents.EMAIL_KEYS[foundEmail], massageContactData(email));
        }
      } finally {
        emailCursor.close();
      }
    }

    return (bundle);
  }

  /**
   * Replaces line breaks with spaces.
   */
  private static String massageContactData(String data)
  {
    // data must not be null. "12 Main St\r\nApt 4" becomes "12 Main St  Apt 4", with two spaces.
    if (data.indexOf('\n') >= 0)
      data = data.replace("\n", " ");
    if (data.indexOf('\r') >= 0)
      data = data.replace("\r", " ");
    return (data);
  }

  public class ScreenReceiver 
    extends BroadcastReceiver
    {
      @Override
        public void onReceive(Context context, Intent intent) {
          // The receiver stays registered between onStart and onStop, so a screen-on while the
          // activity is paused but still started sets active back to true before onResume runs.
          if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            setActive(false);
          } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            setActive(true);
          }
        }
    }

	public class NoteReceiver 
		extends BroadcastReceiver {
			@Override
				public void onReceive(Context context, Intent intent) {
				// Any notification broadcast refreshes the activity history.
				new ActivityRefresh(MainActivity.this).execute(new Void[0]);
			}
		}

	/**
	 * Starts itself from its constructor, so creating it is enough to process the code off the
	 * main thread.
	 */
	public class ScanResultTask extends Thread
	{

		String code;

		Location location;

    Activity activity;

    public ScanResultTask(Activity activity, Location location, String code)
    {
      this.activity = activity;
      this.location = location;
			this.code = code;
			this.start();
		}

		@Override
		public void run()
		{
			Thread.yield();
			System.out.println("DEBUG: ScanResultTask: isActive() = " + isActive());
      // The location and code captured at construction are used here, not the values current when
      // the thread runs.
      ScanCode scan_code = new ScanCode(activity, location, code);
		}

	}

  public void startScanResult()
  {
    if (scanResult != null) {

      String title = "Bar Code Scan";
      String code = scanResult.getContents();
      // Shortened only for the message, for example a 20-character code shows its first 16
      // characters and ".."; the task receives the full contents.
      if (code.length() > 16)
        code = code.substring(0, 16) + "..";

      String msg = "Generating bar code '" + code + "'";
      // Stored statically so that clearScanResult can dismiss it; the dialog can be cancelled by
      // the user.
      scanResultProgress = ProgressDialog.show(this, title, msg, true, true /* cancelable */);

      new ScanResultTask(this, location, scanResult.getContents());
    }

  }

	public void setScanResult(IntentResult res)
	{

		System.out.println("DEBUG: setScanResult: " + res.getContents());
		// Replaces any earlier unhandled result.
		MainActivity.scanResult = res;

	}

	public static void clearScanResult()
	{

    MainActivity act = getInstance();
    // With no live activity, nothing is cleared and the stored result remains.
    if (act != null) {
      act.intentHash = act.getIntent().hashCode();

			System.out.println("DEBUG: clearScanResult()");

			scanResult = null;

			if (scanResultProgress != null) {
				scanResultProgress.dismiss();
				scanResultProgress = null;
			}
		}

	}

	@Override
	public void onBackPressed()
	{
		final int EXIT_WINDOW_SECS = 60;
		// Times are in seconds. First press at t=1000: cmp_back is 940 and backPressed is 0, so
		// the toast shows and backPressed becomes 1000. A press at t=1030 gives 970 < 1000, so the
		// activity finishes; a press at t=1070 gives 1010, so the toast shows again.
		long cmp_back = (System.currentTimeMillis() / 1000L) - EXIT_WINDOW_SECS;
		if (backPressed > cmp_back) {
			// back was pressed within the last 60 seconds.
			finish();
			return;
		}

		Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
		backPressed = cmp_back + EXIT_WINDOW_SECS;
	}

	public static MainActivity getInstance()
	{
		// Null before the first onCreate and after onDestroy.
		return (instance);
	}

	public static void invalidateData(BaseListView list)
	{
		// Does nothing when no activity or main view exists.
		MainActivity instance = getInstance();
		if (instance != null) {
			RalsaRioView main_view = instance.getMainView();
			if (main_view != null)
				main_view.invalidateData(list);
		}
	}

	public static void setFling(boolean enabled)
	{
		MainActivity instance = getInstance();
		if (instance != null) {
			instance.flingEnabled = enabled;
		}
	}

	public static Dropbox getDropbox()
	{
		return getDropbox(null);
	}

	public static Dropbox getDropbox(DropboxListener l)
	{
		MainActivity act = MainActivity.getInstance();
		// Returns null when there is no activity or Dropbox is not enabled.
		return (act == null) ? null :
			act.createDropbox(l);
	}
	
	public Dropbox createDropbox(DropboxListener l)
	{

		if (mDbxAcctMgr == null) {
			return (null);
		}

		// Each call fires INIT, then OK if an account is already linked; otherwise the first call
		// on this instance starts the link, and later calls only return the object.
		if (dropbox == null)
			dropbox = new Dropbox(mDbxAcctMgr);

		if (l != null)
			dropbox.addListener(l);

		dropbox.fireOnConnect(Dropbox.DBX_CONNECT_INIT);

		if (mDbxAcctMgr.hasLinkedAccount()) {
			dropbox.fireOnConnect(Dropbox.DBX_CONNECT_OK);
		} else if (!dropboxVerified) {
			dropboxVerified = true;
			mDbxAcctMgr.startLink(this, PICK_DROPBOX);
		}

		return (dropbox);
	}
	
	public void initDropbox(Dropbox dbox)
	{

		// Both files are written before the account check, so they are written even when no
		// account is linked.
		dbox.saveFile("version.txt", 
				"UPC Scavenger version " + Options.getAppVersion(this) + "\n");
		dbox.saveFile("readme.txt", 
				"Full Dropbox support for the UPC Scavenger android app\n" +
				"will be available when version 1.2.6 is released.\n");

		DbxAccount acct = mDbxAcctMgr.getLinkedAccount();
		if (acct == null)
			return;

		DbxAccountInfo info = acct.getAccountInfo();
		DatabaseTable acctTable = Database.getInstance(this).getTable("Dropbox");
		// The row in the "Dropbox" table is keyed by the account e-mail and created when missing;
		// the display name is then stored and committed.
		TableRecord row = acctTable.getRecord(info.email);
		if (row == null) {
			row = acctTable.newRecord(info.email);
		}

		row.setValue(UserDbTable.USER_NAME, info.displayName);
		row.commit();

		if (acct.isLinked()) {
			// Only a linked account is registered remotely.
			AccountCreate.create(info.email, info.displayName, 
					MainActivity.ACCOUNT_DROPBOX);
		}

	}

	public static void openDialog(int id, TableRecord inRec)
	{
		MainActivity instance = getInstance();
		if (instance != null) {
			// Uses the same gate as showDialog(int, TableRecord): both activity and network must
			// be active.
			if (instance.isActive()) {
				instance.setDialogRecord(inRec);
				instance.showDialog(id);
			}
		}
	}

	public static void closeDialog(int id)
	{
		MainActivity instance = getInstance();
		if (instance != null) {
			if (instance.isActive()) {
				// The record is cleared before dismissal; Android's dismissDialog throws
				// IllegalArgumentException for an id that was never shown.
				instance.setDialogRecord(null);
				instance.dismissDialog(id);
			}
		}
	}

}
