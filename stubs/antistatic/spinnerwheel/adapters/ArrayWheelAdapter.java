// Stand-in for the android-spinnerwheel library (not served by any registry): wheel items from an array.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;
	private int itemResource;
	private int itemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** The item's row: the item layout (or a plain TextView) with the item's text. */
	public View getItem(int index, ViewGroup parent) {
		View row = itemResource == 0 ? new TextView(context) : LayoutInflater.from(context).inflate(itemResource, parent, false);
		((TextView) (itemTextResource == 0 ? row : row.findViewById(itemTextResource))).setText(String.valueOf(items[index]));
		return row;
	}
}
