/*
 * Base Activity that keeps shared state in Global: onPause sets Global.pause, and onResume clears
 * it and records this activity as Global.currentActivity. Subclasses get helpers for string
 * resources, capped vibration and a one-button alert. BindPopmenu opens a popup menu under the
 * view with id set, when the layout has one.
 */
package com.norvolia.tangpai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.norvolia.tangpai.control.MainMorePopupWindow;
import com.norvolia.tangpai.util.Global;

public class BaseActivity extends Activity{
	protected SharedPreferences prefs ;

	@Override
	protected void onPause() {
		super.onPause();
		Global.pause = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Global.pause = false;
		Global.currentActivity = this;
	}
	
	protected String Str(int id){
		return getResources().getString(id);
	}
	
	protected void Vibrate(long milliSeconds){
		// Zero or negative durations do nothing, and longer ones are clamped, so 2500 ms vibrates
		// for 1000 ms.
		if (milliSeconds > 0){
			// 最长震动1秒
			if (milliSeconds > 1000){
				milliSeconds = 1000;
			}
			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(milliSeconds);
		}
	}

	protected void MsgBox(CharSequence title,CharSequence content){
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton(R.string.confirm, null).create();
		dialog.show();
	}
	
	protected void BindPopmenu(){
		
		ImageView b1 = (ImageView)findViewById(R.id.set);
		if (b1 != null){
			b1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					moreImage();	
				}
			});
		}
	}
	
	private void moreImage(){
		MainMorePopupWindow menuWindow = new MainMorePopupWindow(BaseActivity.this,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		View ivImage = findViewById(R.id.set);
		// The negative x offset shifts the popup left so its right edge sits 20 px past the
		// anchor's right edge; a 300 px popup on a 48 px icon starts 232 px left of it.
		int xoffInPixels = menuWindow.getWidth() -ivImage.getWidth() - 20 ;
		menuWindow.showAsDropDown(ivImage, -xoffInPixels, 0);
	}
}
