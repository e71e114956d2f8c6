package com.jaldenex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Taps what a user sees: a row or button by its text, a button of the dialog on top. */
public class Taps {

	/** The shown text view under root whose text is the given one, or null. */
	public static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the text: the nearest view around it that takes clicks, or its row in a list. */
	public static void tap(View root, String text) {
		Wait.until(() -> find(root, text) != null);
		View v = find(root, text);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		Wait.settled();
	}

	/** Clicks a button of the dialog shown last. */
	public static void dialog(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		Wait.settled();
	}
}
