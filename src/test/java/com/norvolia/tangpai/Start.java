/*
 * Finds the launcher activity through the package manager's launch intent, builds it by class name
 * under Robolectric, then prints its class, its title and the last URL loaded by the web view held
 * in Global.currentView. It then clicks the "set" view and prints the text of each item in the
 * newest popup window.
 */
package com.norvolia.tangpai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvolia.tangpai.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher would: README, "Start the app".
 * Prints the title, the URL the web view was asked to load and the popup menu's items.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("screen: " + main.getClass().getName());
		System.out.println("title: " + ((TextView) main.findViewById(R.id.top1_txt_title)).getText());
		System.out.println("web view loads: " + shadowOf(Global.currentView).getLastLoadedUrl());
		main.findViewById(R.id.set).performClick();
		// The menu is taken as the application's newest popup, so the click above must have shown
		// one.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) menu.getContentView().findViewById(R.id.pop_layout);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Each child of pop_layout must be a ViewGroup whose first child is a TextView; any
			// other layout throws ClassCastException.
			View item = ((ViewGroup) items.getChildAt(i)).getChildAt(0);
			System.out.println("menu item: " + ((TextView) item).getText());
		}
	}
}
