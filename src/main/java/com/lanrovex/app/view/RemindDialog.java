/*
 * Shows a non-cancelable reminder with a title, a text and a single OK button that closes it. The
 * three-argument constructor hides the drink-amount icon. The four-argument constructor shows the
 * given icon and labels it with the matching amount. Both hide the ok button and the lin view.
 * Every dismissal also broadcasts a finish action with a true extra.
 */
package com.lanrovex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.activity.InHealthLeadActivity;

public class RemindDialog extends Dialog {

	private TextView title, text;
	private TextView canc, ok, ml;
	private View lin;
	private ImageView ic;
	private LinearLayout drinkic;
	/**
	 * The drink icon constants double as keys: drinkview compares its icon argument against them
	 * to choose the amount label.
	 */
	public static final int icon250 = R.drawable.icon_250ml;
	public static final int icon500 = R.drawable.icon_500ml;
	public static final int icon750 = R.drawable.icon_750ml;
	public static final String sit_remind = "久坐提醒";
	public static final String sleep_remind = "睡眠提醒";
	public static final String drink_remind = "饮水提醒";

	public static final String defined_remind = "提醒";

	/**
	 * This constructor neither sets content nor binds views, so only the other two produce a
	 * filled-in reminder.
	 */
	public RemindDialog(Context context) {
		super(context);
	}

	public RemindDialog(Context context, String title, String text) {
		super(context, R.style.reminddialog);
		this.setContentView(R.layout.remind_dialog_layout);
		this.setCancelable(false);

		otherview(title, text);
	}

	public RemindDialog(Context context, String title, String text, int icon) {
		super(context, R.style.reminddialog);
		this.setContentView(R.layout.remind_dialog_layout);
		this.setCancelable(false);

		drinkview(title, text, icon);

	}

	private void drinkview(String ti, String te, int ico) {
		title = (TextView) this.findViewById(R.id.remind_title);
		text = (TextView) this.findViewById(R.id.remind_text);
		lin = findViewById(R.id.lin);
		ml = (TextView) this.findViewById(R.id.tv_ml);
		canc = (TextView) this.findViewById(R.id.bt_cancel);
		ok = (TextView) this.findViewById(R.id.bt_ok);
		ic = (ImageView) findViewById(R.id.icon_ml);

		title.setText(ti);

		text.setText(te);
		ic.setImageResource(ico);
		ok.setVisibility(View.GONE);
		lin.setVisibility(View.GONE);
		canc.setText("OK");

		// An icon other than these three leaves the amount label at its layout text; for example,
		// icon500 gives 500ml.
		if (ico == icon250) {
			ml.setText("250ml");
		} else if (ico == icon500) {
			ml.setText("500ml");
		} else if (ico == icon750) {
			ml.setText("750ml");
		}

		canc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(getContext(),
						InHealthLeadActivity.class);
				getContext().startActivity(intent);

			}
		});

	}

	private void otherview(String ti, String te) {
		drinkic = (LinearLayout) findViewById(R.id.iconml);
		lin = findViewById(R.id.lin);
		canc = (TextView) this.findViewById(R.id.bt_cancel);
		title = (TextView) this.findViewById(R.id.remind_title);
		text = (TextView) this.findViewById(R.id.remind_text);
		ok = (TextView) this.findViewById(R.id.bt_ok);
		drinkic.setVisibility(View.GONE);
		ok.setVisibility(View.GONE);
		lin.setVisibility(View.GONE);

		canc.setText("OK");
		title.setText(ti);
		text.setText(te);
		canc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		Intent intent = new Intent();
		intent.setAction("finish");
		intent.putExtra("finish", true);
		getContext().sendBroadcast(intent);

	}

}
