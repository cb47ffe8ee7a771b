/*
 * Lets the user pick photos from the device image store and returns their file paths to the
 * caller. onCreate reads the DATA column of every image into images, newest first. The grid
 * adapter draws each path with a checkbox that mirrors whether selected holds it. Taps toggle a
 * path in selected, refusing additions at maxSelect, and redraw the grid. The OK button returns
 * selected under EXTRA_RESULT only once it holds at least minSelect paths.
 */
package com.norvolia.kitkat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvolia.tangpai.R;

import java.util.ArrayList;

/**
 * 照片选取：列出设备上的图片（新的在前），选min_select到max_select张后返回其路径
 */
public class ImageSelectActivity extends Activity {
	/**
	 * Key under which the chosen paths travel back in the result intent; TangPaiMainActivity reads
	 * it.
	 */
	public static final String EXTRA_RESULT = "select_result";

	private final ArrayList<String> images = new ArrayList<String>();
	/**
	 * Chosen paths in tap order, so the result lists them in the order they were ticked, not in
	 * grid order.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private int minSelect;
	private int maxSelect;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kitkat_image_selector);
		// Both bounds default to 1, which gives a single-photo picker when the caller passes
		// neither extra.
		minSelect = getIntent().getIntExtra("min_select", 1);
		maxSelect = getIntent().getIntExtra("max_select", 1);

		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				images.add(cursor.getString(data));
			}
			cursor.close();
		}
		// The no-media view shows only when nothing was read, including when the query returned a
		// null cursor.
		findViewById(R.id.img_no_media).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);

		adapter = new BaseAdapter() {
			public int getCount() {
				return images.size();
			}

			public Object getItem(int position) {
				return images.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.kitkat_gallery_item, parent, false);
				}
				String path = images.get(position);
				ImageLoader.getInstance().displayImage("file://" + path,
						(ImageView) convertView.findViewById(R.id.image));
				((CheckBox) convertView.findViewById(R.id.check)).setChecked(selected.contains(path));
				return convertView;
			}
		};
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxSelect) {
					Toast.makeText(ImageSelectActivity.this, "最多只能选择" + maxSelect + "张图片",
							Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.btn_gallery_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selected.size() < minSelect) {
					Toast.makeText(ImageSelectActivity.this, "请至少选择" + minSelect + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, selected));
				finish();
			}
		});
	}
}
