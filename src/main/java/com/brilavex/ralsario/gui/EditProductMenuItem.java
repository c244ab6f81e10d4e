/*
 * Menu item that, after the base click handling, passes the selected record to ProductLoad.load,
 * which decides how the edit proceeds.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.ProductLoad;
import com.ralsario.R;

public class EditProductMenuItem extends TabOptMenu {

	public EditProductMenuItem(BaseListView list_view) {
		super(list_view, "Edit Product..");
	}

	@Override
	public void onClick(TableRecord rec) {
    super.onClick(rec);
		ProductLoad.load(rec);
	}


	@Override
  public Drawable getIcon() {
    return (getIcon(R.drawable.opt_edit_product));
  }

}
