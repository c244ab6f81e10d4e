package com.brilavex.ralsario;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.gui.FillLayout;
import com.brilavex.ralsario.gui.TabOpt;
import com.ralsario.R;

import java.util.Vector;

/**
 * A tab driven interface for the UPC Scavenger application.
 */
public class RalsaRioTab extends FrameLayout {

	public final static String LOG_TAG = "RalsaRioTab";

  /** A list of available tabs to be displayed. */
  protected Vector tabs = new Vector();

	/**
	 * Receives clicks from both option buttons and tab buttons. When null, no click handlers are
	 * attached.
	 */
	protected OnClickListener listener;

	protected BaseListView list_view;

  /** The drop-down tab panel options available for the current view. */
  protected LinearLayout tab_opt;

  /** The region containing the tab panel buttons. */
  protected HorizontalScrollView tab_view;

	/** The upper portion of the tab view containing selectors. */
	protected FillLayout tab_label;

	protected FillLayout tab_opt2;

	public RalsaRioTab(Context context, OnClickListener listener) {
		super(context);

		this.listener = listener;

		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.list_view_tab, this, true);
		LinearLayout main_view = (LinearLayout) findViewById(R.id.list_view_tab);

    // The first child of the inflated layout is used as the tab label bar.
    tab_label = (FillLayout) main_view.getChildAt(0);

    tab_view = (HorizontalScrollView) findViewById(R.id.list_view_tab_scroll);
		tab_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Page flinging is switched off while a finger touches or drags the option strip,
				// and back on when it lifts or the gesture is cancelled.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN ||
						event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN ||
						event.getActionMasked() == MotionEvent.ACTION_MOVE) {
					MainActivity.setFling(false);
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP || 
						event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ||
						event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					MainActivity.setFling(true);
				}

				// Returning false leaves the event to the scroll view, so it still scrolls.
				return (false);
			}
		});

    tab_opt = (LinearLayout) tab_view.getChildAt(0);
		tab_opt.setVisibility(View.VISIBLE);
	}

  /**
   * INVISIBLE rather than GONE, so the strip keeps its space in the layout.
   */
  public void setOptVisible(boolean visible) {
    if (visible) {
      tab_opt.setVisibility(View.VISIBLE);
    } else {
      tab_opt.setVisibility(View.INVISIBLE);
    }
  }

  public boolean isOptVisible() {
    return (tab_opt.getVisibility() == View.VISIBLE);
  }

  /**
   * Empty string while no view has been selected.
   */
  public String getName() {
    BaseListView view = getCurrentView();
    return (view == null ? "" : view.getName());
  }

  /**
   * Duplicates are ignored, so adding the same view twice keeps one tab.
   */
  public void addTab(BaseListView tab) {
    if (!tabs.contains(tab))
      tabs.add(tab);
  }

  public void removeTab(BaseListView tab) {
    tabs.remove(tab);
  }

  /**
   * v must not be null. Both strips are cleared and rebuilt from scratch on every call.
   */
  public void setCurrentView(BaseListView v) {
    this.list_view = v;

    String tabName = v.getName();
    TabOpt selOpt = v.getOpt();

    TabOpt opt[] = v.getOpts();

    /* build view */
    tab_opt.removeAllViews();
    for (int i = 0; i < opt.length; i++) {
      // Disabled options get no click listener.
      if (listener != null && opt[i].isEnabled())
        opt[i].setOnClickListener(listener);
      // The selected option is matched by name, not by identity.
      if (selOpt != null && selOpt.getName().equals(opt[i].getName())) {
        opt[i].setBackgroundColor(opt[i].getBackgroundHighlightColor());
        opt[i].setTextColor(opt[i].getForegroundHighlightColor());
      } else {
        opt[i].setBackgroundColor(opt[i].getBackgroundColor());
        opt[i].setTextColor(opt[i].getForegroundColor());
      }
      // Recalculated before being re-added to the strip.
      opt[i].recalc();
      tab_opt.addView(opt[i]);
    }
    tab_opt.invalidate();

    tab_label.removeAllViews();
    for (int i = 0; i < tabs.size(); i++) {
      BaseListView tab_v = (BaseListView) tabs.elementAt(i);
      String t_name = tab_v.getName();
      Drawable t_icon = tab_v.getIcon();
      Button t_btn = new Button(getContext());
      // The selected tab is matched by name. Clicks are also resolved by button text, so tab names
      // should be unique.
      if (t_name.equals(tabName)) {
        // Selected tab: half-transparent blue background with white text.
        t_btn.setBackgroundColor(0x800000FF);
        t_btn.setTextColor(Color.WHITE);
      } else { 
        // Other tabs get a faint dark blue background and light grey text.
        t_btn.setBackgroundColor(0x40000066);
        t_btn.setTextColor(0xffefefef);
      }
      t_btn.setText(t_name);
      t_btn.setTextSize(11);
      t_btn.setShadowLayer(1, 1, 1, 0x40333333);
      t_btn.offsetLeftAndRight(2);
      t_btn.setMinimumHeight(30);
      t_btn.setCompoundDrawablesWithIntrinsicBounds(t_icon, null, null, null);
      if (listener != null)
        t_btn.setOnClickListener(listener);
      tab_label.addView(t_btn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    tab_label.invalidate();
  }

  public BaseListView getCurrentView() {
    return (list_view);
  }

  /**
   * @param viewName The name of a view.
   * @return The tab index containing the named view. A value less than zero indicates the view is not present as a tab.
   */
  public int getTabIndex(String viewName) {
    // The first view with a matching name wins. -1 means none matches.
    for (int i = 0; i < tabs.size(); i++) {
      BaseListView v = (BaseListView) tabs.elementAt(i);
      if (v.getName().equals(viewName))
        return (i);
    }
    return (-1);
  }
}
