/*
 * Serves an update.txt JSON file and a 3000-byte package from a local HttpServer, creates an
 * UpdateHandler in loud or silent mode, runs the main looper and polls until an AlertDialog
 * appears. Each test shows one outcome: an update offered and then rejected, an app that is
 * already current, or a server that cannot be reached.
 */
package com.norvolia.tangpai.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update check against update files served on this machine: the hosts file in the pom points
 * the update host, zy.server.example, at 127.0.0.1, and the server listens on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHandlerTest {
	private Activity activity;
	private HttpServer server;
	/**
	 * Counts every request under /update/, which lets a test show that a silent check still asks
	 * the server.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The unreachable-server test never calls serve(), so server can be null; stop(0) closes
		// the server at once and frees port 80 for the next test.
		if (server != null) {
			server.stop(0);
		}
	}

	private void serve(String versionCode) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		// versionCode is sent as a string; the expected offer text shows the two tabs in
		// updateContent turned into a single "\r\n".
		byte[] txt = ("{\"zhangyan\":{\"versionCode\":\"" + versionCode + "\",\"versionName\":\"2.0\","
				+ "\"updateDate\":\"2026-12-01\",\"updateContent\":\"修复问题\\t\\t新增功能\"}}").getBytes(StandardCharsets.UTF_8);
		// 3000 zero bytes are not a valid package, so the handler's package check fails; any path
		// not ending in update.txt gets these bytes.
		byte[] apk = new byte[3000];
		server.createContext("/update/", exchange -> {
			requests.incrementAndGet();
			byte[] body = exchange.getRequestURI().getPath().endsWith("update.txt") ? txt : apk;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/**
	 * Polls up to 200 times at 25 ms, about 5 s, running main-looper tasks each round so results
	 * posted from other threads arrive; on timeout it returns quietly and the caller's assertion
	 * decides the result.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private AlertDialog check(boolean silent) throws InterruptedException {
		ShadowAlertDialog.reset();
		new UpdateHandler(activity, silent);
		// Advances the paused main-looper clock so posted and delayed tasks run; a silent check
		// gets 10 s, so any dialog it might show would appear before the test asserts there is
		// none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(silent ? 10 : 1));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void newerVersionOffersTheDownloadAndRejectsAForeignPackage() throws Exception {
		serve("2");
		AlertDialog offer = check(false);
		assertEquals("软件更新", shadowOf(offer).getTitle().toString());
		assertEquals("当前版本：1.0\r\n发现版本：2.0\r\n更新内容：修复问题\r\n新增功能", message(offer));

		ShadowAlertDialog.reset();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		// The progress message ends with the bytes read so far over the Content-Length, 3000.
		assertTrue(shadowOf(progress).getMessage().toString().matches("请稍候\\.\\.\\.\\d+/3000"));
		assertFalse(progress.isShowing());
		assertEquals("安装包校验失败，请稍候再试！", message(ShadowAlertDialog.getLatestAlertDialog()));
		// The rejected download is expected to be deleted from external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
	}

	@Test
	public void sameVersionSaysItIsCurrentUnlessSilent() throws Exception {
		serve("1");
		// Version "1" matches the app's own version; the loud and the silent check each fetch
		// update.txt once, so 2 requests shows that the silent check asked and stayed quiet.
		assertEquals("当前版本：1.0\n已是最新版本，无需更新", message(check(false)));
		assertNull(check(true));
		assertEquals(2, requests.get());
	}

	@Test
	public void unreachableServerIsReportedUnlessSilent() throws Exception {
		// With nothing listening, the connection fails and only the loud check reports it.
		assertEquals("未能连接升级服务，请检查网络稍候再试！", message(check(false)));
		assertNull(check(true));
	}
}
