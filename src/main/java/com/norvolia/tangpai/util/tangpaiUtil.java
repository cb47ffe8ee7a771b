/*
 * Builds and shows an indeterminate progress dialog with a custom layout, and reports whether a
 * separately stored dialog is visible. ShowDialog returns its dialog but never assigns
 * globalDialog, so isDialogShowing reflects only a dialog that the caller stored there.
 */
package com.norvolia.tangpai.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norvolia.tangpai.R;

public class tangpaiUtil {
	public static ProgressDialog globalDialog = null;

	// 显示对话框
	public static ProgressDialog ShowDialog(final Context context, String title,
			String message, boolean iscancel, boolean isbutton) {


		ProgressDialog diag = new ProgressDialog(context);
		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 除返回键外的按键都被拦截
		diag.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the key, so only Back gets the default handling and can
				// close the dialog when it is cancelable.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return false;
				return true;
			}
		});

		if (iscancel) {
			diag.setCancelable(true);
			diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
				}
			});
		} else {
			diag.setCancelable(false);
		}
		diag.setIndeterminate(true);
		if (diag.getContext() != null) {
			try {
				WindowManager.LayoutParams lp = diag.getWindow()
						.getAttributes();
				lp.alpha = 1F;
				diag.getWindow().setAttributes(lp);

				// setContentView comes after show because the progress dialog installs its own
				// layout when first shown, which would replace a layout set earlier.
				diag.show();
				lp.dimAmount = 0F;
				// With the dim flag cleared, the screen behind the dialog stays undimmed.
				diag.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				LayoutInflater inflater = LayoutInflater.from(context);
				final View textEntryView = inflater.inflate(R.layout.dialog,
						null);
				diag.setContentView(textEntryView);
				TextView text = (TextView) diag
						.findViewById(R.id.dialogTextView1);
				// Title and message are joined with a comma, so "Loading" and "wait" show as
				// "Loading,wait".
				text.setText(title + "," + message);
				if (isbutton) {
					Button btn = (Button) diag
							.findViewById(R.id.dialogbutton1);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else {
					Button btn = (Button) diag
							.findViewById(R.id.dialogbutton1);
					btn.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				// A failure here is only logged; the dialog is still returned, possibly unshown or
				// without the custom layout.
				e.printStackTrace();

			}

		}

		return diag;

	}

	public static boolean isDialogShowing() {
		if (globalDialog == null) {
			return false;
		} else {
			return globalDialog.isShowing();
		}
	}
}
