package com.garlatia.ui.wheelview;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue; item 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	/** String.format pattern for an item, e.g. "%02d"; null shows the plain number. */
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 1..12 gives 12 items. A maxValue below minValue gives no items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// An empty range gives 0, without calling getItem on a missing index.
		if (getItemsCount() <= 0) {
			return 0;
		}
		// The two ends are taken as the widest items: 2000..2100 gives 4, and 0..59 with "%02d"
		// gives 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
