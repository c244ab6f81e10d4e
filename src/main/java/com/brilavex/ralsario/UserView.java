/*
 * User list with a single Contact tab sorted by page. The tab is built through the inherited
 * addOpt, so it gets the user menu items and limit.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.gui.TableSortOpt;

@SuppressWarnings("deprecation")
public class UserView extends UserListView {

  public UserView(Activity parent, String name) {
    super(parent, "User");

    setName(name);
    setMaxOpt(12);

    TabOpt tab;

    tab = new TableSortOpt(this, "Contact", "_page", "Contact");
    addOpt(tab);

    initAdapter();
  }

  @Override
  public void addOpt(TabOpt opt) {

    super.addOpt(opt);

  }

}
