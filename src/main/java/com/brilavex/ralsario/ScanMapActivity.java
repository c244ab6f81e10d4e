/*
 * Map screen that names its four map states before the base map is set up and supplies its own
 * state labels to the base class.
 */
package com.brilavex.ralsario;

import com.brilavex.map.MapActivity;

public class ScanMapActivity extends MapActivity {

  public static final int STATE_NONE = 0;
  public static final int STATE_PERSONAL = 1;
  public static final int STATE_LOCAL = 2;
  public static final int STATE_GLOBAL = 3;

  public static final String LOG_TAG = ScanMapActivity.class.getSimpleName();

  public final String[] state_labels = new String [] {
    "Scan",
    "Track",
    "Product",
    "QRKey"
  };

  @Override
  public void initMap() {
    // The states are named before super.initMap runs. These names are separate from the labels
    // that getStateLabels returns.
    initState(STATE_NONE, "Scans");
    initState(STATE_PERSONAL, "Favorite");
    initState(STATE_LOCAL, "Product");
    initState(STATE_GLOBAL, "Crypt");
    super.initMap();
  }

  @Override
  public String[] getStateLabels() {
    return (state_labels);
  }

}
