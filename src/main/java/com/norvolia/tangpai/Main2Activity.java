package com.norvolia.tangpai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvolia.tangpai.util.Global;

/**
 * Brings the one main screen to the front. With the extras action "go" and url, the main screen
 * opens that url in place of its home page.
 */
public class Main2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.action = getIntent().getStringExtra("action");
		Global.url = getIntent().getStringExtra("url");
		startActivity(new Intent(this, TangPaiMainActivity.class));
		finish();
	}
}
