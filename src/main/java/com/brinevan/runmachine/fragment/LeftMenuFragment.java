/*
 * Side menu with seven text items. onCreateView makes this fragment the click listener of each
 * one, and onClick maps the clicked id to an activity class and starts it with a plain Intent that
 * carries no extras.
 */
package com.brinevan.runmachine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.activity.PersonInfoActivity;
import com.brinevan.runmachine.activity.RunActivity;
import com.brinevan.runmachine.activity.RunMachineHomeActivity;
import com.brinevan.runmachine.activity.SetActivity;
import com.brinevan.runmachine.activity.SportRecordActivity;
import com.brinevan.runmachine.activity.SportTargetActivity;
import com.brinevan.runmachine.activity.WeiXinActivity;

/**
 * 侧滑菜单：每一项打开对应的页面。
 */
public class LeftMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public LeftMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the framework adds the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.left_menu_fragment, container, false);
		view.findViewById(R.id.left_menu_fragment_home_tv).setOnClickListener(this);
		view.findViewById(R.id.left_menu_fragment_person_tv).setOnClickListener(this);
		view.findViewById(R.id.left_menu_fragment_record_tv).setOnClickListener(this);
		view.findViewById(R.id.left_menu_fragment_target_tv).setOnClickListener(this);
		view.findViewById(R.id.left_menu_fragment_run_tv).setOnClickListener(this);
		view.findViewById(R.id.left_menu_fragment_weixin_tv).setOnClickListener(this);
		view.findViewById(R.id.left_menu_fragment_set_tv).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// A new activity is started on every tap, including a tap on the screen already showing.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.left_menu_fragment_home_tv:
			target = RunMachineHomeActivity.class;
			break;
		case R.id.left_menu_fragment_person_tv:
			target = PersonInfoActivity.class;
			break;
		case R.id.left_menu_fragment_record_tv:
			target = SportRecordActivity.class;
			break;
		case R.id.left_menu_fragment_target_tv:
			target = SportTargetActivity.class;
			break;
		case R.id.left_menu_fragment_run_tv:
			target = RunActivity.class;
			break;
		case R.id.left_menu_fragment_weixin_tv:
			target = WeiXinActivity.class;
			break;
		case R.id.left_menu_fragment_set_tv:
			target = SetActivity.class;
			break;
		}
		startActivity(new Intent(getActivity(), target));
	}
}
