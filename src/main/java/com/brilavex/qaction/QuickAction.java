package com.brilavex.qaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A popup by an anchor view listing action items, each with its icon and title. A tap on an item
 * is handed to the listener and closes the popup.
 */
public class QuickAction {

  /**
   * Receives the tapped item's position and action id.
   */
  public interface OnActionItemClickListener {
    public void onItemClick(QuickAction source, int pos, int actionId);
  }

  protected Context context;

  protected ActionItem[] items = new ActionItem[0];

  protected OnActionItemClickListener listener;

  protected int animStyle;

  protected PopupWindow window;

  public QuickAction(Context context) {
    this.context = context;
  }

  public void setActionItems(ActionItem[] items) {
    this.items = items;
  }

  public ActionItem getActionItem(int pos) {
    return (items[pos]);
  }

  public void setOnActionItemClickListener(OnActionItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Zero shows the popup without animation; any other style uses the platform's default one.
   */
  public void setAnimStyle(int animStyle) {
    this.animStyle = animStyle;
  }

  /**
   * Shows the items one per line below the anchor (above it when there is no room). A tap outside
   * closes the popup.
   */
  public void show(View anchor) {
    LinearLayout list = new LinearLayout(context);
    list.setOrientation(LinearLayout.VERTICAL);
    for (int i = 0; i < items.length; i++) {
      TextView item = new TextView(context);
      item.setText(items[i].title);
      item.setCompoundDrawablesWithIntrinsicBounds(items[i].icon, null, null, null);
      item.setCompoundDrawablePadding(8);
      item.setPadding(8, 8, 16, 8);
      item.setTextColor(0xffefefef);
      final int pos = i;
      item.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          window.dismiss();
          if (listener != null)
            listener.onItemClick(QuickAction.this, pos, items[pos].actionId);
        }
      });
      list.addView(item);
    }
    ScrollView scroll = new ScrollView(context);
    scroll.addView(list);

    window = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);
    // A background is needed for outside touches to close the popup.
    window.setBackgroundDrawable(new ColorDrawable(0xe0202020));
    window.setOutsideTouchable(true);
    window.setAnimationStyle(animStyle == 0 ? 0 : -1);
    window.showAsDropDown(anchor);
  }

}
