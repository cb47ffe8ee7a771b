/*
 * Shows the same pop_more_dialog menu as a drop-down, but only the home and QR-scan rows are
 * wired, and both go to the caller's listener. Sizing, transparent background and dismissal on a
 * release above the panel match the other menu popup. The private Share method waits one second,
 * then shares the current web page's title and URL to Weixin unless a page-initiated share has
 * already set WeixinShare.flag.
 */
package com.norvolia.tangpai.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norvolia.share.WeixinShare;
import com.norvolia.tangpai.R;
import com.norvolia.tangpai.util.Global;

public class TangPaiPopupWindow extends PopupWindow {
    private View mMenuView;
    private LinearLayout pop_more_home;
    private LinearLayout pop_more_share;
    private LinearLayout pop_more_share_zhangxin;
    private LinearLayout pop_more_qrscan;
    private LinearLayout pop_more_setup;
    private static final int SCANNIN_GREQUEST_CODE = 1;

    public TangPaiPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_more_dialog, null);
        // Screen width in pixels; the popup width is then w / 2 + 50.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        pop_more_home = (LinearLayout) mMenuView
                .findViewById(R.id.pop_more_home);
        // Both rows share one listener, so the caller must tell them apart by the clicked view.
        pop_more_home.setOnClickListener(itemsOnClick);

        pop_more_qrscan = (LinearLayout) mMenuView.findViewById(R.id.pop_more_qrscan);
        pop_more_qrscan.setOnClickListener(itemsOnClick);

        // 设置MenuPopWindow的View
        this.setContentView(mMenuView);
        // 设置MenuPopWindow弹出窗体的宽
        this.setWidth(w / 2 + 50);
        // 设置MenuPopWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置MenuPopWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置MenuPopWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.mystyle);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置MenuPopWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Compares the release y with pop_layout's top: a release above the panel dismisses the
        // popup, and every touch is consumed.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

                                         public boolean onTouch(View v, MotionEvent event) {

                                             int height = mMenuView.findViewById(R.id.pop_layout)
                                                     .getTop();
                                             int y = (int) event.getY();
                                             if (event.getAction() == MotionEvent.ACTION_UP) {
                                                 if (y < height) {
                                                     dismiss();
                                                 }
                                             }
                                             return true;
                                         }
                                     }
        );

    }


    private void Share(Context context, final int flag) {

        // new Handler() binds to the calling thread's Looper, so Share must run on a thread that
        // has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override

            public void run() {
                // WeixinShare.flag is set to true by the page-driven share methods in
                // WebViewExternal; once set, this delayed share does nothing.
                if (Global.currentView != null && !WeixinShare.flag) {
                    WeixinShare.ShareMessage sm = new WeixinShare.ShareMessage();
                    sm.title = Global.currentView.getTitle();
                    // The page title also serves as the description.
                    sm.desc = Global.currentView.getTitle();
                    sm.link = Global.currentView.getUrl();
                    WeixinShare.Share(context, flag, sm);
                }
            }
        }, 1000);

    }
}
