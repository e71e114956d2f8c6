package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jaldenex.R;
import com.jaldenex.Wait;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The list jobs on ListActivity, which product details opens while the customer has no list. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends ListScreenJobs {

	private ActivityController<ListActivity> screen;

	@Override
	protected View open() {
		ProductDetailActivity detail = Robolectric
				.buildActivity(ProductDetailActivity.class, new Intent().putExtra("product", fruit.get(0))).setup().get();
		Wait.settled();
		View start = detail.findViewById(R.id.btn_start_list);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		screen = Robolectric.buildActivity(ListActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		return screen.get().getWindow().getDecorView();
	}

	@Override
	protected void resume() {
		screen.pause().resume();
	}

	@Override
	protected String thirdUnnamed() {
		return "My list 1";
	}
}
