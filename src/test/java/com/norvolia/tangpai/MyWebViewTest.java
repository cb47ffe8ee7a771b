/*
 * Robolectric tests that open MyWebView through intents and check, through the WebView's shadow,
 * what it loaded and how its buttons, title bar and back key behave; the other tests cover
 * BuglessWebView.loadData escaping, tangpaiUtil.ShowDialog, TangPaiPopupWindow and
 * BaseActivity.Vibrate. Each test builds its own activity, and the first one writes its preference
 * before the screen is created so that the screen can see it.
 */
package com.norvolia.tangpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvolia.tangpai.control.BuglessWebView;
import com.norvolia.tangpai.control.TangPaiPopupWindow;
import com.norvolia.tangpai.util.tangpaiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MyWebView's screen and the app's small controls. */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

	/**
	 * The intent always carries "name" as "Page" plus exactly one more extra; setup() takes the
	 * activity through create, start and resume, so its views exist when the test reads them.
	 */
	private MyWebView open(String extra, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebView.class)
				.putExtra("name", "Page").putExtra(extra, value);
		return Robolectric.buildActivity(MyWebView.class, intent).setup().get();
	}

	/**
	 * Casts the layout view MyWebViewWV1, so the tests fail with ClassCastException if that id
	 * stops being a WebView.
	 */
	private static WebView webOf(Activity activity) {
		return (WebView) activity.findViewById(R.id.MyWebViewWV1);
	}

	@Test
	public void urlDropsTheOutlinkPrefixAndSavedSize12ZoomsFar() {
		// commit() writes synchronously, so the value is stored before open() creates the screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.norvolia.tangpai", 0).edit()
				.putInt("vTextSize", 12).commit();
		MyWebView screen = open("url", "outlink-http://zy.server.example/a");
		WebView web = webOf(screen);
		assertEquals("http://zy.server.example/a", shadowOf(web).getLastLoadedUrl());
		assertEquals(ZoomDensity.FAR, web.getSettings().getDefaultZoom());
		assertEquals("Page", ((TextView) screen.findViewById(R.id.MyWebViewTV01)).getText().toString());
	}

	/**
	 * The "html" extra must reach loadDataWithBaseURL unchanged, and a tapped link must be claimed
	 * (true) without a loadUrl call, so the last loaded URL stays null.
	 */
	@Test
	public void htmlIsLoadedAsDataAndTappedLinksStay() {
		WebView web = webOf(open("html", "<a href='http://x'>x</a>"));
		assertEquals("<a href='http://x'>x</a>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://x"));
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * No extras at all, so no name, url or html: refresh and back must not throw, and the back key
	 * with no history finishes the screen.
	 */
	@Test
	public void withoutAPageTheButtonsAndBackStillWork() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebView.class);
		MyWebView screen = Robolectric.buildActivity(MyWebView.class, intent).setup().get();
		screen.findViewById(R.id.MyWebViewBtnRefresh).performClick();
		screen.findViewById(R.id.MyWebViewBtnBack).performClick();
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void buttonsNavigateRefreshToggleTheTitleAndReturn() {
		MyWebView screen = open("url", "http://zy.server.example/1");
		WebView web = webOf(screen);
		// Two history entries let the back button call goBack, which is counted once, rather than
		// finishing the screen.
		shadowOf(web).pushEntryToHistory("http://zy.server.example/1");
		shadowOf(web).pushEntryToHistory("http://zy.server.example/2");
		screen.findViewById(R.id.MyWebViewBtnBack).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		screen.findViewById(R.id.MyWebViewBtnNext).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		screen.findViewById(R.id.MyWebViewBtnRefresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		View title = screen.findViewById(R.id.MyWebViewLayout01);
		// The full-screen button hides the title layout, and a second press shows it again.
		screen.findViewById(R.id.MyWebViewBtnFull).performClick();
		assertEquals(View.GONE, title.getVisibility());
		screen.findViewById(R.id.MyWebViewBtnFull).performClick();
		assertEquals(View.VISIBLE, title.getVisibility());
		screen.findViewById(R.id.MyWebViewImageButton01).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Each of %, # and ' is escaped once and spaces are left alone: "50% #1 'a'" becomes "50%25
	 * %231 %27a%27", and # gives %23, not %2523.
	 */
	@Test
	public void buglessLoadDataEscapesHashPercentAndApostrophe() {
		BuglessWebView web = new BuglessWebView(RuntimeEnvironment.getApplication());
		web.loadData("50% #1 'a'", "text/html", "utf-8");
		assertEquals("50%25 %231 %27a%27", shadowOf(web).getLastLoadData().data);
	}

	/**
	 * From these calls, the fourth argument sets whether the dialog can be cancelled and the fifth
	 * shows its button; the text joins title and message with a comma: "载入中" and "请稍候" give
	 * "载入中,请稍候".
	 */
	@Test
	public void showDialogShowsTitleAndMessageWithItsButtonOnlyWhenAsked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog plain = tangpaiUtil.ShowDialog(activity, "载入中", "请稍候", true, false);
		assertTrue(plain.isShowing());
		assertEquals("载入中,请稍候", ((TextView) plain.findViewById(R.id.dialogTextView1)).getText().toString());
		assertEquals(View.GONE, plain.findViewById(R.id.dialogbutton1).getVisibility());
		assertTrue(shadowOf(plain).isCancelable());
		ProgressDialog withButton = tangpaiUtil.ShowDialog(activity, "t", "m", false, true);
		assertEquals(View.VISIBLE, withButton.findViewById(R.id.dialogbutton1).getVisibility());
		assertFalse(shadowOf(withButton).isCancelable());
	}

	/**
	 * The listener gets the clicked item's view, and clicked[0] records its id; touches use
	 * content coordinates, and an ACTION_UP 5 pixels below pop_layout's top keeps the popup open,
	 * while 5 pixels above it dismisses the popup.
	 */
	@Test
	public void popupHandsItsItemsToTheListenerAndATouchAboveItsPanelDismissesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] clicked = { 0 };
		PopupWindow popup = new TangPaiPopupWindow(activity, v -> clicked[0] = v.getId());
		popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		content.findViewById(R.id.pop_more_home).performClick();
		assertEquals(R.id.pop_more_home, clicked[0]);
		content.findViewById(R.id.pop_more_qrscan).performClick();
		assertEquals(R.id.pop_more_qrscan, clicked[0]);
		int top = content.findViewById(R.id.pop_layout).getTop();
		long now = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, top + 5, 0));
		assertTrue(popup.isShowing());
		content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, top - 5, 0));
		assertFalse(popup.isShowing());
	}

	/**
	 * Vibrate(2500) is capped to 1000 ms; Vibrate(0) must not reach the vibrator, so the recorded
	 * length stays 1000 from the first call.
	 */
	@Test
	public void vibrateCapsAtOneSecondAndIgnoresZero() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
		activity.Vibrate(2500);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		activity.Vibrate(0);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
	}
}
