/*
 * Fills one row of an activity timeline from an EventLog. It shows the creation time as HH:mm, an
 * icon and labels chosen by the action category, and figures parsed from the log's JSON detail
 * string. Views are looked up once in onFinishInflate, so setupView only works on an instance
 * inflated from XML.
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

public class SitQuietEventView extends LinearLayout {

	private TextView mTimeTextView;
	private TextView mNameTextView;
	private TextView mSubNameTextView;
	private TextView mDescTextView;
	private TextView mKaTextView;
	private ImageView mIconImageView;
	private TextView unit1;
	private TextView unit2;

	public SitQuietEventView(Context context) {
		super(context);
	}

	public SitQuietEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

	public SitQuietEventView(Context context, AttributeSet attrs, int defStyle) {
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
			// create_time is in seconds; multiplying by 1000L gives the milliseconds Date expects
			// as a long, and the result is formatted in the default time zone.
			mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time() * 1000L)));
			if (log.getHealth_action_cat_id() == 4){
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText("公里");
				mSubNameTextView.setText("[跑步]");
			} else if (log.getHealth_action_cat_id() == 11){
				// Category 11 changes only the icon, so the unit and the bracketed label keep
				// whatever text they already held.
				mIconImageView.setImageResource(R.drawable.icon_sitquiet_small_1);
			} else {
				unit1.setText("步");
				mSubNameTextView.setText("[步行]");
				mIconImageView.setImageResource(R.drawable.icon_walk_small);
			}

			if (log.getDetail() != null) {
				try {
					JSONObject json = new JSONObject(log.getDetail());

					if (log.getHealth_action_cat_id() == 4){//跑步
						if (json.has("kilometre")) {
							// kilometre holds metres: 12345 becomes 12.345 and "#0.0" shows
							// "12.3", while 500 shows "0.5" because the pattern keeps a leading
							// zero.
							float f = json.getInt("kilometre") * 1.0f / 1000;
							DecimalFormat df = new DecimalFormat("#0.0");
							mDescTextView.setText(df.format(f));
						}
					}else {//步行
						if (json.has("step_count")) {
							mDescTextView.setText(json.getString("step_count"));
						}
					}

					if (json.has("SitQuietly")) {
						mKaTextView.setText(json.getString("SitQuietly"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
