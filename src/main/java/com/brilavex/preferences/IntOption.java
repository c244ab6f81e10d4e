package com.brilavex.preferences;

import android.content.Context;
import android.widget.SeekBar;

import com.brilavex.ralsario.db.RecData;
import com.brilavex.ralsario.gui.SliderBar;

/**
 * A number from 0 to max in the given unit, set with a slider.
 */
public class IntOption extends Option 
	implements SeekBar.OnSeekBarChangeListener {

	protected SliderBar slider;

	public IntOption(Context context, 
			String label, String desc, String token, int defaultVal, int max, String unit) {
		super(context, label, desc, token, String.valueOf(defaultVal));

		slider = new SliderBar(context);
		slider.setMax(max);
		slider.setUnit(unit);
		slider.setOnSeekBarChangeListener(this);
		setView(slider);

		setValue(this.defaultVal);
	}

	public void setValue(String str) {
		slider.setProgress(Integer.parseInt(str));
	}

	public void onClick(RecData opts) {
		opts.setValue(getToken(), slider.getProgress());
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar bar) {
	}

	/**
	 * A slider fires no click of its own: releasing it clicks, so the value is stored.
	 */
	public void onStopTrackingTouch(SeekBar bar) {
		slider.performClick();
	}

}
