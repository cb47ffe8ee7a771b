/*
 * Robolectric tests of the login data kept by IMApplication, the application Robolectric builds
 * from the manifest, and of AESUtil. They check that each stored value is encrypted in
 * IMApplication.preferences and decrypts back, and how getPic treats relative paths. They also
 * cover the encoded auth string, what logout clears, once-only notices for close messages, and
 * AESUtil round trips.
 */
package com.norvolia.tangpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.norvolia.tangpai.util.AESUtil;
import com.norvolia.tangpai.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored login: IMApplication as Robolectric creates it from the manifest, and AESUtil. */
@RunWith(RobolectricTestRunner.class)
public class LoginStoreTest {
	private IMApplication app;

	@Before
	public void setUp() {
		app = (IMApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void eachValueIsStoredEncryptedAndReadBack() {
		app.setUserName("u1");
		app.setPassword("secret");
		app.setLoginName("login1");
		app.setNickName("nick");
		app.setToken("tok");
		// Each row holds the preference key, the value set and the value read back through the
		// getter.
		String[][] stored = { { app.PREF_USERNAME, "u1", app.getUserName() }, { "pwd", "secret", app.getPassword() },
				{ app.PREF_LOGINNAME, "login1", app.getLoginName() }, { app.PREF_NICKNAME, "nick", app.getNickName() },
				{ "accesstoken", "tok", app.getToken() } };
		for (String[] s : stored) {
			assertEquals(s[1], s[2]);
			String cipher = IMApplication.preferences.getString(s[0], null);
			// The stored text must differ from the plain value yet decrypt to it through AESUtil's
			// one-argument decrypt.
			assertNotEquals(s[1], cipher);
			assertEquals(s[1], AESUtil.decrypt(cipher));
		}
	}

	@Test
	public void picGetsTheServerBeforeARelativePath() {
		app.setPic("/img/a.png");
		assertEquals(Global.server + "/img/a.png", app.getPic());
		// A value that already carries a scheme comes back unchanged.
		app.setPic("https://cdn.example/b.png");
		assertEquals("https://cdn.example/b.png", app.getPic());
	}

	@Test
	public void authCarriesUserTokenAndVersion() {
		app.setUserName("u");
		app.setToken("t");
		Global.currentActivity = null;
		assertEquals("%7B%22Pid%22:%22u%22,%22RefreshToken%22:%22t%22,%22Device%22:%22Android%22,%22Version%22:%22-1%22%7D",
				app.getAuth());
	}

	@Test
	public void logoutWithEmptyLoginInfoClearsOnlyThePassword() {
		app.setUserName("u");
		app.setPassword("p");
		// logout(false) keeps the password; logout(true) blanks it but leaves the user name.
		app.logout(false);
		assertEquals("p", app.getPassword());
		app.logout(true);
		assertEquals("", app.getPassword());
		assertEquals("u", app.getUserName());
	}

	@Test
	public void messagesCloserThanFiveSecondsNotifyOnce() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Resetting lastTime lets the first notice through; the second comes within five seconds
		// of it and is suppressed.
		Global.lastTime = 0;
		app.notifyOnNewMsg();
		assertEquals(1, shadowOf(nm).size());
		nm.cancelAll();
		app.notifyOnNewMsg();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aesRoundTripsWithAndWithoutGzipAndKeepsBlankInput() {
		String text = "唐拍 antiques 123";
		assertEquals(text, AESUtil.decrypt(AESUtil.encrypt(text)));
		String zipped = AESUtil.encrypt(text, "key", true);
		// Turning gzip on changes the ciphertext for the same text and key, and decrypt with the
		// flag set recovers the text.
		assertNotEquals(AESUtil.encrypt(text, "key"), zipped);
		assertEquals(text, AESUtil.decrypt(zipped, "key", true));
		assertEquals("", AESUtil.encrypt(""));
		assertEquals("", AESUtil.decrypt(null));
	}
}
