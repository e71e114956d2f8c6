/*
 * Plugs the main screen into the shared list checks of ListScreenJobs. open reaches
 * MainListFragment through the left menu's list row and returns its view. resume pauses and
 * resumes the activity, assertEmptyState checks the three empty-state views, and thirdUnnamed
 * gives the name expected for a third list created without a name.
 */
package com.jaldenex.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.jaldenex.R;
import com.jaldenex.Wait;
import com.jaldenex.ui.activity.ListScreenJobs;
import com.jaldenex.ui.activity.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The list jobs on MainListFragment, from the main screen's left menu. */
@RunWith(RobolectricTestRunner.class)
public class MainListFragmentTest extends ListScreenJobs {

	private ActivityController<MainActivity> main;

	@Override
	protected View open() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets the home feed load first: taken off the screen before its answer comes, it throws (not a list job).
		FragmentManager fm = main.get().getSupportFragmentManager();
		// The wait ends only once the marketplace holds child fragments, so leaving the home
		// screen cannot cut off the home feed's load.
		Wait.until(() -> fm.findFragmentById(R.id.main_content) instanceof MainMarketPlaceViewPager
				&& fm.findFragmentById(R.id.main_content).getChildFragmentManager().getFragments() != null);
		Wait.settled();
		main.get().mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_list).performClick();
		Wait.settled();
		return main.get().getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
	}

	@Override
	protected void resume() {
		// Pause then resume, without stop, puts the fragment through onPause and onResume.
		main.pause().resume();
	}

	@Override
	protected void assertEmptyState(boolean empty) {
		for (int id : new int[] { R.id.img_checkIcon, R.id.text_emptyDescription, R.id.btn_start_shopping }) {
			// Each of the three views is VISIBLE when the lists are empty and GONE otherwise.
			assertEquals(empty ? View.VISIBLE : View.GONE, root.findViewById(id).getVisibility());
		}
	}

	@Override
	protected String thirdUnnamed() {
		return "My list 3";
	}
}
