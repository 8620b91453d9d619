/*
 * Edits an integer between a minimum and maximum through a SeekBar shown in a preference dialog.
 * Building the dialog view loads the persisted value, falling back to mDefaultValue, and shifts it
 * into the seek bar's zero-based progress range. Each progress change moves the value back into
 * the real range, refreshes the value text and is forwarded to an optional listener. Closing with
 * a positive result passes the value through the preference change listener and persists it if
 * both allow; cancelling only notifies the listener. ValueUnit scales the stored integer for
 * display only.
 */
package com.mellelin.emas.view.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellelin.emas.R;

import java.util.Locale;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";

	/**
	 * Fallback current value, used by the one-argument constructor and when the XML has no
	 * android:defaultValue.
	 */
	private static final int DEFAULT_CURRENT_VALUE = 50;

	private static final int DEFAULT_MIN_VALUE = 0;
	private static final int DEFAULT_MAX_VALUE = 100;

	/**
	 * Values are always stored and persisted as whole steps; the unit only changes how
	 * getDisplayValue renders them (one step, half steps or quarter steps).
	 */
	public static enum ValueUnit {
		UNIT_1,
		UNIT_05,
		UNIT_025
	}

	/**
	 * Listener for changes inside a SeekBarPreference.
	 */
	public interface SeekBarPreferenceListener extends SeekBar.OnSeekBarChangeListener {
		/**
		 * Called when the SeekBarPreference dialog is shown.
		 * @param currentValue This SeekBarPreference's current value as known by the dialog.
		 */
		public void onShowDialog(int currentValue);
		/**
		 * Called when the user cancels the dialog. This means that no changes have been made to the
		 * preference.
		 */
		public void onDialogCanceled();
	}

	/**
	 * Optional; every callback site checks for null, so a preference without a listener still
	 * works on its own.
	 */
	SeekBarPreferenceListener mListener;

	private int mMinValue;
	private int mMaxValue;
	private String mMinText;
	private String mMaxText;
	private int mDefaultValue;
	/**
	 * Set from the persisted value each time the dialog view is built, updated on every seek bar
	 * move, and persisted only on a positive close.
	 */
	private int mCurrentValue;

	private ValueUnit mValueUnit = ValueUnit.UNIT_1;

	private SeekBar mSeekBar;
	private TextView mValueText;

	/**
	 * Used for preferences built in code; mMinText and mMaxText stay null here, so both end labels
	 * fall back to formatted numbers.
	 */
	public SeekBarPreference(Context context) {
		super(context, null);
		mMinValue = DEFAULT_MIN_VALUE;
		mMaxValue = DEFAULT_MAX_VALUE;
		mDefaultValue = DEFAULT_CURRENT_VALUE;
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		// These positions must match the attribute order in R.styleable.SeekBarPreference: 3 is
		// read as the minimum, 1 as the maximum, 2 as the minimum label and 0 as the maximum
		// label.
		mMinValue = array.getInt(3, DEFAULT_MIN_VALUE);
		mMaxValue = array.getInt(1, DEFAULT_MAX_VALUE);
		mMinText = array.getString(2);
		mMaxText = array.getString(0);
		array.recycle();

		// defaultValue is read from the android namespace of the raw attribute set rather than
		// from the styleable array.
		mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
	}

	public void setListener(SeekBarPreferenceListener listener ) {
		mListener = listener;
	}

	@Override
	protected View onCreateDialogView() {
		// Reading here, not in the constructor, makes each opening of the dialog start from the
		// last persisted value.
		mCurrentValue = getPersistedInt(mDefaultValue);

		if (mListener != null) {
			mListener.onShowDialog(mCurrentValue);
		}

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_slider, null);

		String minValue = mMinText == null ? getDisplayValue(mMinValue) : mMinText;
		((TextView)view.findViewById(R.id.min_value)).setText(minValue);

		String maxValue = mMaxText == null ? getDisplayValue(mMaxValue) : mMaxText;
		((TextView)view.findViewById(R.id.max_value)).setText(maxValue);

		mSeekBar = (SeekBar)view.findViewById(R.id.seek_bar);
		// SeekBar progress starts at zero, so the range is shifted by the minimum: with min -10,
		// max 10 and current 3, the bar gets max 20 and progress 13.
		mSeekBar.setMax(mMaxValue - mMinValue);
		mSeekBar.setProgress(mCurrentValue - mMinValue);
		// Registering after setProgress keeps the initial position from calling onProgressChanged.
		mSeekBar.setOnSeekBarChangeListener(this);

		mValueText = (TextView)view.findViewById(R.id.current_value);
		// mValueText must be set before the user can move the bar, because onProgressChanged
		// writes to it.
		mValueText.setText(getDisplayValue(mCurrentValue));
		return view;
	}

	/**
	 * Example: a value of 3 gives "3" with UNIT_1, "1.50" style rounding aside gives "1.5" with
	 * UNIT_05 and "0.75" with UNIT_025; Locale.US keeps the decimal point a dot whatever the
	 * device locale.
	 */
	public String getDisplayValue(int value) {
		switch (mValueUnit) {
			case UNIT_1:
				return Integer.toString(value);
			case UNIT_05:
				return String.format(Locale.US, "%.1f", value * 0.5f);
			case UNIT_025:
				return String.format(Locale.US, "%.2f", value * 0.25f);
			default:
				return Integer.toString(value);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (!positiveResult) {
			if (mListener != null) {
				mListener.onDialogCanceled();
			}
			return;
		}

		// The change listener can reject the value; it is written only when the listener accepts
		// and the preference has persistence on.
		if (callChangeListener(mCurrentValue) && shouldPersist()) {
			persistInt(mCurrentValue);
		}
	}

	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Undo the shift applied in onCreateDialogView: with min -10, progress 13 becomes 3. The
		// listener receives this real value, not the raw progress.
		mCurrentValue = mMinValue + value;
		mValueText.setText(getDisplayValue(mCurrentValue));

		if (mListener != null) {
			mListener.onProgressChanged(seek, mCurrentValue, fromTouch);
		}
	}

	public void onStartTrackingTouch(SeekBar seek) {
		if (mListener != null) {
			mListener.onStartTrackingTouch(seek);
		}
	}

	public void onStopTrackingTouch(SeekBar seek) {
		if (mListener != null) {
			mListener.onStopTrackingTouch(seek);
		}
	}

	/**
	 * The range setters only take effect the next time onCreateDialogView runs; an open dialog
	 * keeps its current bar range.
	 */
	public void setMinValue(int minValue) {
		mMinValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
	}

	/**
	 * This int overload only changes the fallback passed to getPersistedInt; it does not call the
	 * framework's setDefaultValue(Object).
	 */
	public void setDefaultValue(int defaultValue) {
		mDefaultValue = defaultValue;
	}

	public int getCurrentValue() {
		return mCurrentValue;
	}

	public void setValueUnit(ValueUnit unit) {
		mValueUnit = unit;
	}

}
