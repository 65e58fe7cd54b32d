package com.lanrovex.app.view;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}

	@Override
	public void setData(T[] wheelEntities) {
		items = wheelEntities;
	}
}
