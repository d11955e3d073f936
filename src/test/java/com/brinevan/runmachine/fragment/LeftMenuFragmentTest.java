/*
 * Opens the home screen and checks that its left menu frame holds a LeftMenuFragment. The menu
 * starts hidden with the content unshifted, and tapping the title bar's back button shows it and
 * shifts the content right. Each of the seven menu entries is then tapped in turn, and the class
 * name of the activity it started is compared with the expected screen.
 */
package com.brinevan.runmachine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.activity.RunMachineHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuFragmentTest {

	@Test
	public void slidingScreenShowsItsContentItsButtonTogglesTheMenuAndEachEntryOpensItsScreen() {
		RunMachineHomeActivity home = Robolectric.buildActivity(RunMachineHomeActivity.class).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame) instanceof LeftMenuFragment);
		View menu = home.findViewById(R.id.left_menu_frame);
		// The content view is the second child of the menu frame's parent.
		View content = ((ViewGroup) menu.getParent()).getChildAt(1);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertEquals(0f, content.getTranslationX(), 0f);
		home.findViewById(R.id.top_view_of_haved_left_menu_back_btn).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(content.getTranslationX() > 0);

		int[] entries = { R.id.left_menu_fragment_home_tv, R.id.left_menu_fragment_person_tv, R.id.left_menu_fragment_record_tv,
				R.id.left_menu_fragment_target_tv, R.id.left_menu_fragment_run_tv, R.id.left_menu_fragment_weixin_tv,
				R.id.left_menu_fragment_set_tv };
		// Short screen names in the same order as entries. The loop adds the package and the
		// Activity suffix.
		String[] screens = { "RunMachineHome", "PersonInfo", "SportRecord", "SportTarget", "Run", "WeiXin", "Set" };
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			// getNextStartedActivity takes each started intent in turn, so every tap is checked
			// against its own.
			String screen = shadowOf(home).getNextStartedActivity().getComponent().getClassName();
			assertEquals("com.brinevan.runmachine.activity." + screens[i] + "Activity", screen);
		}
	}
}
