/*
 * Fills one sport timeline row from an EventLog, starting with the creation time as HH:mm. It then
 * sets an icon, unit and bracketed label chosen by action category. Last, it reads a distance,
 * step count or duration and an energy figure from the JSON detail string. Views are bound in
 * onFinishInflate, so setupView needs an instance inflated from XML.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.data.user.model.EventLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SportEventView extends LinearLayout {

	private TextView mTimeTextView;
	private TextView mNameTextView;
	private TextView mSubNameTextView;
	private TextView mDescTextView;
	private TextView mKaTextView;
	private ImageView mIconImageView;
	private TextView unit1;
	private TextView unit2;

	public SportEventView(Context context) {
		super(context);
	}

	public SportEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

	public SportEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView) findViewById(R.id.tv_paobu_time);
		mIconImageView = (ImageView)findViewById(R.id.iv_ic2);
		mNameTextView = (TextView)findViewById(R.id.running_text_1);
		mSubNameTextView = (TextView)findViewById(R.id.running_text_2);
		mDescTextView = (TextView)findViewById(R.id.tv_paobu_distance);
		mKaTextView = (TextView)findViewById(R.id.tv_paobu_minute);
		unit1 = (TextView) findViewById(R.id.unit1);
		unit2 = (TextView) findViewById(R.id.tv_paobu_minute_unit);
		super.onFinishInflate();
	}
	
	public void setupView(EventLog log) {
		if (log != null) {
			// create_time is taken as seconds and scaled by 1000L to the milliseconds Date
			// expects, and it is shown in the default time zone.
			mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time() * 1000L)));
			// The category is unboxed for the switch, so a null category throws. Categories
			// without a case leave the icon, unit and label holding their earlier text.
			switch (log.getHealth_action_cat_id()){
				case 4:
					mIconImageView.setImageResource(R.drawable.icon_running_022);
					unit1.setText(R.string.kilometre);
					mSubNameTextView.setText("["+getResources().getString(R.string.run)+"]");
					break;
				case 5:
					unit1.setText(R.string.step);
					mSubNameTextView.setText("["+getResources().getString(R.string.walk)+"]");
					mIconImageView.setImageResource(R.drawable.icon_walk_small);
					break;
				// Cases 12 to 19 differ only in the label string. All of them use the running icon
				// and a minute unit, which matches the time_duration value shown below.
				case 12:
					mIconImageView.setImageResource(R.drawable.icon_running_022);
					unit1.setText(R.string.minute);
					mSubNameTextView.setText("["+getResources().getString(R.string.sport_bike)+"]");
					break;
				case 13:
					mIconImageView.setImageResource(R.drawable.icon_running_022);
					unit1.setText(R.string.minute);
					mSubNameTextView.setText("["+getResources().getString(R.string.sport_skip)+"]");
					break;
				case 14:
					mIconImageView.setImageResource(R.drawable.icon_running_022);
					unit1.setText(R.string.minute);
					mSubNameTextView.setText("["+getResources().getString(R.string.sport_bowling)+"]");
					break;
				case 15:
					mIconImageView.setImageResource(R.drawable.icon_running_022);
					unit1.setText(R.string.minute);
					mSubNameTextView.setText("["+getResources().getString(R.string.sport_badminton)+"]");
					break;
				case 16:
					mIconImageView.setImageResource(R.drawable.icon_running_022);
					unit1.setText(R.string.minute);
					mSubNameTextView.setText("["+getResources().getString(R.string.sport_golf)+"]");
					break;
				case 17:
					mIconImageView.setImageResource(R.drawable.icon_running_022);
					unit1.setText(R.string.minute);
					mSubNameTextView.setText("["+getResources().getString(R.string.sport_basket)+"]");
					break;
				case 18:
					mIconImageView.setImageResource(R.drawable.icon_running_022);
					unit1.setText(R.string.minute);
					mSubNameTextView.setText("["+getResources().getString(R.string.sport_yoga)+"]");
					break;
				case 19:
					mIconImageView.setImageResource(R.drawable.icon_running_022);
					unit1.setText(R.string.minute);
					mSubNameTextView.setText("["+getResources().getString(R.string.sport_climb)+"]");
					break;
			}

			if (log.getDetail() != null) {
				try {
					JSONObject json = new JSONObject(log.getDetail());

					// intValue() would also throw on a null category, but the switch above has
					// already done so.
					if (log.getHealth_action_cat_id().intValue() == 4){//跑步
						if (json.has("kilometre")) {
							// kilometre is in metres: 12345 becomes 12.345 and shows as "12.3",
							// while 800 shows as "0.8".
							float f = json.getInt("kilometre") * 1.0f / 1000;
							DecimalFormat df = new DecimalFormat("#0.0");
							mDescTextView.setText(df.format(f));
						}
					}else if (log.getHealth_action_cat_id().intValue() == 5) {//步行
						if (json.has("step_count")) {
							mDescTextView.setText(json.getString("step_count"));
						}
					}else{
						if (json.has("time_duration")) {
							mDescTextView.setText(json.getString("time_duration"));
						}
					}

					// Energy is filled for every category when the key exists; a missing key
					// leaves the earlier text.
					if (json.has("energy_consume")) {
						mKaTextView.setText(json.getString("energy_consume"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
