/*
 * Feeds a list of EventLog entries to a list view, choosing one of six row views by each entry's
 * category id. getView asks getItemViewType for the row kind, reuses the recycled view when it is
 * already that row class and otherwise inflates the matching layout, then passes the entry to that
 * view's setupView. update swaps in a new list and refreshes the list view.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanrovex.app.R;
import com.lanrovex.app.data.user.model.EventLog;

import java.util.List;

public class EvenLogAdapter extends BaseAdapter {

	/**
	 * May be null, which getCount reports as an empty list.
	 */
	private List<EventLog> list;
	private LayoutInflater mInflater;

	public EvenLogAdapter(Context context, List<EventLog> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		// No observers are registered yet at construction, so this refresh has no visible effect.
		notifyDataSetChanged();
	}

	public void update(List<EventLog> list) {
		// Empties the previously held list in place before dropping it, so a list the caller
		// passed in earlier is cleared too.
		if (this.list != null) {
			this.list.clear();
		}
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0:list.size();
	}

	@Override
	public EventLog getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not stable across updates.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the six row classes that getItemViewType can return, numbered 0 to 5.
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			FoodEventView foodLayout;
			// The instanceof check keeps a recycled row of another class from being cast; such a
			// row is replaced by a fresh one.
			if (convertView != null && convertView instanceof FoodEventView) {
				foodLayout = (FoodEventView) convertView;
			} else {
				// Inflating with a null parent leaves the layout root's own layout parameters
				// unapplied.
				foodLayout = (FoodEventView) mInflater.inflate(R.layout.item_event_food, null);
			}
			foodLayout.setupView(getItem(position));
			convertView = foodLayout;
			break;

		case 1:
			SportEventView sportLayout;
			if (convertView != null && convertView instanceof SportEventView) {
				sportLayout = (SportEventView) convertView;
			} else {
				sportLayout = (SportEventView) mInflater.inflate(R.layout.item_event_sport, null);
			}
			sportLayout.setupView(getItem(position));
			convertView = sportLayout;
			break;
			
		case 2:
			SleepEventView sleepLayout;
			if (convertView != null && convertView instanceof SleepEventView) {
				sleepLayout = (SleepEventView) convertView;
			} else {
				sleepLayout = (SleepEventView) mInflater.inflate(R.layout.item_event_sleep, null);
			}
			sleepLayout.setupView(getItem(position));
			convertView = sleepLayout;
			break;
			
		case 3:
			DrinkEventView drinkLayout;
			if (convertView != null && convertView instanceof DrinkEventView) {
				drinkLayout = (DrinkEventView) convertView;
			} else {
				drinkLayout = (DrinkEventView) mInflater.inflate(R.layout.item_event_tea, null);
			}
			drinkLayout.setupView(getItem(position));
			convertView = drinkLayout;
			break;

		case 4:
			MeasureEventView measureLayout;
			if (convertView != null && convertView instanceof MeasureEventView) {
				measureLayout = (MeasureEventView) convertView;
			} else {
				measureLayout = (MeasureEventView) mInflater.inflate(R.layout.item_event_measure, null);
			}
			measureLayout.setupView(getItem(position));
			convertView = measureLayout;
			break;
			
		case 5:
			SitQuietEventView sitquietlayout;
			if (convertView != null && convertView instanceof SitQuietEventView) {
				sitquietlayout = (SitQuietEventView) convertView;
			} else {
				sitquietlayout = (SitQuietEventView) mInflater.inflate(R.layout.item_event_sitquiet, null);
			}
			sitquietlayout.setupView(getItem(position));
			convertView = sitquietlayout;
			break;

		default:
			// Unmapped categories get a blank View with no content.
			convertView = new View(mInflater.getContext());
			break;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Category ids map as follows: 1 is food; 2, 4, 5 and 12 to 19 are sport; 3 is sleep; 6 is
		// drink; 7 to 10 are measure; 11 is sit quiet. Any other id gives -1, and getView then
		// returns an empty view.
		EventLog item = list.get(position);
		int type = item.getHealth_action_cat_id();
		if(type == 1){
			return 0;
		}else if(type ==2 ||type ==4||type == 5||
				type ==12||type ==13||type == 14||
				type ==15||type ==16||type == 17||type ==18||type ==19){
			return 1;
		}else if(type ==3){
			return 2;
		}else if(type ==6){
			return 3;
		}else if(type ==7||type ==8||type ==9||type==10){
			return 4;
		}else if(type ==11){
			return 5;
		}
		return -1;
	}
}
