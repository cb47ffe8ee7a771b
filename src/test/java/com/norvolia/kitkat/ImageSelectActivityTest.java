/*
 * Robolectric tests that drive the photo picker from the main screen's page bridge and back. setUp
 * starts TangPaiMainActivity, calls the bridge's chooseImg with 1 and 2, and keeps the intent that
 * call started. openPicker fills the shadow media store and opens the picker with that intent, so
 * its bounds come from the bridge. The main test walks both bounds and checks that the result
 * reaches the page.
 */
package com.norvolia.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.norvolia.tangpai.R;
import com.norvolia.tangpai.TangPaiMainActivity;
import com.norvolia.tangpai.control.WebViewExternal;
import com.norvolia.tangpai.util.Global;

import java.util.ArrayList;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The photo picker, opened by a page's chooseImg, and its result on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {
	private TangPaiMainActivity main;
	private Intent pick;

	@Before
	public void setUp() {
		Global.firstPrompted = true;
		main = Robolectric.buildActivity(TangPaiMainActivity.class).setup().get();
		((WebViewExternal) shadowOf(Global.currentView).getJavascriptInterface("external")).chooseImg(1, 2);
		// The picker is never launched for real; its intent is replayed in openPicker so the
		// picker sees the extras that chooseImg set.
		pick = shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private ImageSelectActivity openPicker(String... names) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < names.length; i++) {
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.DISPLAY_NAME, names[i]);
			image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri added = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
			ContentValues date = new ContentValues();
			// Each later name gets a larger DATE_ADDED, so the picker's descending order lists the
			// last name first: c, b, a.
			date.put(MediaStore.Images.Media.DATE_ADDED, 1000 + i);
			resolver.update(added, date, null, null);
		}
		return Robolectric.buildActivity(ImageSelectActivity.class, pick).setup().get();
	}

	@Test
	public void picksBetweenMinAndMaxAndHandsThePathsToThePage() {
		ImageSelectActivity picker = openPicker("a.jpg", "b.jpg", "c.jpg");
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.GONE, picker.findViewById(R.id.img_no_media).getVisibility());

		picker.findViewById(R.id.btn_gallery_ok).performClick();
		assertEquals("请至少选择1张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		for (int i = 0; i < 3; i++) {
			// Taps cells 0, 1 and 2, that is c, b and a; with max 2 the third is refused, leaving
			// c then b in selection order.
			grid.performItemClick(null, i, i);
		}
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.btn_gallery_ok).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		ArrayList<String> paths = result.getStringArrayListExtra(ImageSelectActivity.EXTRA_RESULT);
		assertEquals(2, paths.size());
		// newest first; the media store adds a suffix to each name
		assertTrue(paths.get(0).contains("/Pictures/c-"));
		assertTrue(paths.get(1).contains("/Pictures/b-"));

		// Handing the result to the main screen checks that the paths reach the page as a JSON
		// array inside the javascript url.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("javascript:chooseImgCallback(" + new JSONArray(paths) + ")",
				shadowOf(Global.currentView).getLastLoadedUrl());
	}

	@Test
	public void noImagesShowsTheEmptyView() {
		// With no images inserted the query has no rows, so the empty view shows.
		ImageSelectActivity picker = openPicker();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.img_no_media).getVisibility());
	}
}
