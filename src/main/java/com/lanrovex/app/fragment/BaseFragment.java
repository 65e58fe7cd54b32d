/*
 * Support-library Fragment base that only carries an optional public SlideMenu reference. The
 * no-argument constructor leaves slideMenu null, and onViewCreated just defers to Fragment.
 */
package com.lanrovex.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.aretha.slidemenu.SlideMenu;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment{
	public SlideMenu slideMenu;
	public BaseFragment() {
		super();
	}
	public BaseFragment(SlideMenu slideMenu) {
		this.slideMenu = slideMenu;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
}
