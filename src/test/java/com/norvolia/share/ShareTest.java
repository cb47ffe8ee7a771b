/*
 * Robolectric tests of sharing from a page through the WeixinJSBridge interface, and of the popup
 * menu's share entry. setUp clears the static WeixinShare.flag, which outlives each test, and
 * starts the main screen. The tests check that page messages set the flag, and that the timeline
 * share gives a toast until a matching activity is registered. They also check that contacts open
 * as vCard files and that malformed JSON sets the flag before failing.
 */
package com.norvolia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.norvolia.tangpai.R;
import com.norvolia.tangpai.TangPaiMainActivity;
import com.norvolia.tangpai.control.WebViewExternal;
import com.norvolia.tangpai.util.Global;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing through the page bridge and the popup menu. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Share JSON with the four ShareMessage fields; the send intents expect desc and link joined
	 * by one space.
	 */
	private static final String PAGE = "{\"title\":\"Vase\",\"desc\":\"Ming vase\",\"link\":\"http://zy.server.example/v/1\",\"img_url\":\"\"}";
	private TangPaiMainActivity main;
	private WebViewExternal external;

	@Before
	public void setUp() {
		Global.firstPrompted = true;
		WeixinShare.flag = false;
		main = Robolectric.buildActivity(TangPaiMainActivity.class).setup().get();
		external = (WebViewExternal) shadowOf(Global.currentView).getJavascriptInterface("WeixinJSBridge");
	}

	@Test
	public void pageMessageGoesToTheShareChooserAndTheOutcomeComesBack() {
		external.sendAppMessage(PAGE);
		assertTrue(WeixinShare.flag);
		// Opens the menu through the title bar's set button, then taps its share entry in the
		// latest popup window.
		main.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_more_share_zhangxin).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Vase", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Ming vase http://zy.server.example/v/1", send.getStringExtra(Intent.EXTRA_TEXT));

		// onComplete reaches Snippet.handleMessage through the main screen, which notifies
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Auth successfully", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
	}

	@Test
	public void timelineShareGoesToWeChatMomentsOrSaysItIsMissing() throws Exception {
		external.shareTimeline(PAGE);
		// On the first call no activity matches the explicit timeline component, so only the toast
		// appears.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		ComponentName moments = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(moments);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		// Registering the component with an ACTION_SEND text/plain filter lets the resolve check
		// in WeixinShare pass on the second call.
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(moments, filter);
		external.shareTimeline(PAGE);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("Ming vase http://zy.server.example/v/1", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contactGoesToTheContactsAppAsAVCard() throws Exception {
		String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:Li\nEND:VCARD\n";
		external.addContact(vcard);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("text/x-vcard", intent.getType());
		// The vCard travels as a file, and reading the file at the data path must give back the
		// same text.
		assertEquals(vcard, new String(Files.readAllBytes(Paths.get(intent.getData().getPath())), StandardCharsets.UTF_8));
		// Adding a contact leaves the share flag untouched.
		assertFalse(WeixinShare.flag);
	}

	@Test
	public void malformedPageJsonStillSetsTheFlag() {
		try {
			// The flag is asserted inside the catch, which shows it is set before the JSON parse
			// throws.
			external.sendAppMessage("{title:");
			fail();
		} catch (JsonSyntaxException expected) {
			assertTrue(WeixinShare.flag);
		}
	}
}
