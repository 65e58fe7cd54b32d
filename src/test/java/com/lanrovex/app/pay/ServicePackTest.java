package com.lanrovex.app.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ServicePackActivity;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.view.ServicePackDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicePackTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	@Test
	public void packJoinedWithDoctor() {
		TestSupport.watchLogin(TestSupport.PHONE, TestSupport.PASSWORD);
		DoctorListInfo doctor = new DoctorListInfo();
		doctor.setUserid("2");
		doctor.setNickname("王医生");
		Intent intent = new Intent().putExtra("doctorinfo", doctor).putExtra("change", "0").putExtra("address", "北京市");
		ServicePackActivity a = Robolectric.buildActivity(ServicePackActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		list.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServicePackDialog && ShadowDialog.getLatestDialog().isShowing());
		ServicePackDialog done = (ServicePackDialog) ShadowDialog.getLatestDialog();
		assertEquals("已加入乙肝方案", ((TextView) done.findViewById(R.id.title)).getText().toString());
		done.findViewById(R.id.positive).performClick();
		assertEquals(WorkBenchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
