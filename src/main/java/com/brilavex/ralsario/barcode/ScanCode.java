package com.brilavex.ralsario.barcode;

import android.app.Activity;
import android.location.Location;

import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.remote.ScanUpdate;

import java.util.Date;

public class ScanCode extends Barcode {
    public static final String LOG_TAG = "ScanCode";
    
    public ScanCode(Activity parentActivity, Location location, String user_code) {
        super(parentActivity, Database.getInstance(parentActivity).getTable("Scans"), user_code);

        // This runs before any label is read, so whatever convertCode changes about codeType shows
        // up in the name, code name and content below.
        if (codeType == BarcodeDbTable.CODE_UPCE)
        	convertCode(BarcodeDbTable.CODE_UPCA);
        
        data.setValue("_table", "Scan");
        data.setValue(BarcodeDbTable.PRODUCT,
        	user_code + " " + "[" + BarcodeDbTable.codeLabels[codeType] + "]");
        data.setValue(BarcodeDbTable.CODE_NAME,
        	BarcodeDbTable.codeLabels[codeType]);
        data.setValue(BarcodeDbTable.SCAN_LOCALE,
        	getCurrentLocale().toString());
        data.setStamp(BarcodeDbTable.SCAN_DATE);
        data.setValue(BarcodeDbTable.PRODUCT_CONTENT,
        	BarcodeDbTable.codeLabels[codeType] + " <i>" + user_code + "</i><br>" +
        		"Scanned on " + (new Date()).toString() + ".");
        setLocation(location);
        setProductType();
        setLocale();
	    setIcon();

	    // The host is the text between the seven-character prefix and the next slash; if no slash
	    // follows the host, no icon is set, and https codes are not matched here.
	    if (user_code.startsWith("http://")) {
	      String buf = user_code.substring(7);
	      int idx = buf.indexOf('/');
	      if (idx != -1) {
	        String host = buf.substring(0, idx);
	        data.setValue(BarcodeDbTable.PRODUCT_ICON, "http://" + host + "/favicon.ico");
	      }
	    }

        data.commit();

        ScanUpdate update = new ScanUpdate(parentActivity, data);
        update.execute();
    }

}
