/*
 * Draws an on or off image for a boolean state, starting at off when built. A user tap flips the
 * state, redraws, reports the new value to the one listener and then runs the normal click
 * handling, while setChecked called from code redraws without notifying anyone.
 */
package com.Galdarex.Gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.Galdarex.Smart_Switch.R;

/**
 * On/off control: a tap flips it and tells the listener; setChecked only shows the state.
 */
public class SwitchView extends ImageView {

	public interface OnChangedListener {
		void OnChanged(SwitchView v, boolean open);
	}

	private boolean checked;
	private OnChangedListener listener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setChecked(false);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		setImageResource(checked ? R.drawable.ic_on : R.drawable.ic_off);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener gets the already flipped value, so a switch showing off calls OnChanged(this,
	 * true); any OnClickListener runs afterwards through super.performClick().
	 */
	@Override
	public boolean performClick() {
		setChecked(!checked);
		if (listener != null)
			listener.OnChanged(this, checked);
		return super.performClick();
	}
}
