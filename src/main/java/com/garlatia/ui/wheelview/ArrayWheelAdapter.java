package com.garlatia.ui.wheelview;

/**
 * Wheel adapter over an array of items; each item is shown through its toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;
	private int length;

	/**
	 * @param items the items shown on the wheel
	 * @param length the maximum item length, used to size the wheel
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		// WheelView multiplies this length by the width of "0" to size itself.
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An index out of range gives null, which WheelView draws as no row.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
