/*
 * Builds a drop-down menu from the pop_more_dialog layout and wires four of its rows (exit,
 * refresh, home, share) with their own click handlers. Those handlers act on shared state in
 * Global: the current WebView, the root activity and the Zhangxin activity. The window is half the
 * screen width plus 50 pixels, focusable, with a transparent background, and a release above the
 * pop_layout panel dismisses it. Each handler closes the popup after its action.
 */
package com.norvolia.tangpai.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.norvolia.tangpai.IMApplication;
import com.norvolia.tangpai.R;
import com.norvolia.tangpai.util.Global;
import com.norvolia.tangpai.util.SaveData;
import com.norvolia.tangpai.util.Snippet;

public class MainMorePopupWindow extends PopupWindow {
    /**
     * Root of the inflated layout; the row lookups and the touch listener all search it by id.
     */
    private View mMenuView;
    private LinearLayout pop_more_exit;
    private LinearLayout pop_more_refresh;
    private LinearLayout pop_more_home;
    private LinearLayout pop_more_share;
    private LinearLayout pop_more_zhangxin, pop_more_qrscan;
    private LinearLayout pop_more_setup;
    private LinearLayout pop_more_share_zhangxin;
    /**
     * The host Activity, used as the dialog owner and as the target of the reflective goHome call.
     */
    Context context;
    private OnekeyShare oks;
    private final static String FILE_NAME = "share_pic";
    public static String TEST_IMAGE;
    static int shareSms;

    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;


    public MainMorePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;
        // ShareSDK is initialised before the OnekeyShare instance is created further down.
        ShareSDK.initSDK(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_more_dialog, null);
        // Screen width in pixels; for a 720-pixel screen the popup width below becomes 720 / 2 +
        // 50 = 410.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        pop_more_exit = (LinearLayout) mMenuView
                .findViewById(R.id.pop_more_exit);

        pop_more_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 询问是否确认退出
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("退出唐拍后将无法收到新消息，确认退出吗？")
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Exit runs in a fixed order: log out of the application,
                                        // overwrite the stored Tencent Weibo authorization with an
                                        // empty OAuthV2, finish the open activities, then end the
                                        // process.
                                        IMApplication.getInstance().logout(false);
                                        OAuthV2 oAuth = new OAuthV2();
                                        SaveData.saveData(context, oAuth); // 清除腾讯微博授权数据
                                        // Each activity is finished only if it is set and not
                                        // already finishing, so a missing or closing window is
                                        // skipped.
                                        if (Global.ZhangxinActivity != null && !Global.ZhangxinActivity.isFinishing()) {
                                            Global.ZhangxinActivity.finish();
                                        }
                                        if (Global.rootActivity != null && !Global.rootActivity.isFinishing()) {
                                            Global.rootActivity.finish();   // 关闭唐拍父窗口
                                        }
                                        System.exit(0);
                                        android.os.Process
                                                .killProcess(android.os.Process
                                                        .myPid());// 获取PID
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                        .create();               //创建对话框
                alertDialog.show();                    // 显示对话框
                // The dialog belongs to the Activity, not to the popup, so it stays on screen
                // after the popup closes.
                MainMorePopupWindow.this.dismiss();
            }
        });

        pop_more_refresh = (LinearLayout) mMenuView.findViewById(R.id.pop_more_refresh);
        pop_more_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed reload is swallowed, and the popup still closes.
                try {
                    if (Global.currentView != null) {
                        Global.currentView.reload();
                    }
                } catch (Exception ex) {
                }
                MainMorePopupWindow.this.dismiss();
            }
        });
        pop_more_home = (LinearLayout) mMenuView
                .findViewById(R.id.pop_more_home);
        pop_more_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 通过反射调用宿主Activity的goHome方法
                try {
                    // getMethod finds only a public no-argument goHome on the Activity's class or
                    // its superclasses. If there is none, the exception is printed and the popup
                    // still closes.
                    Method method = context.getClass().getMethod("goHome");
                    method.invoke(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainMorePopupWindow.this.dismiss();
            }
        });

        oks = new OnekeyShare();
        pop_more_share_zhangxin = (LinearLayout) mMenuView.findViewById(R.id.pop_more_share_zhangxin);
        pop_more_share_zhangxin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Snippet.sharepu(context);
                MainMorePopupWindow.this.dismiss();
            }
        });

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

        // A release whose y, in mMenuView's coordinates, lies above pop_layout's top edge
        // dismisses the popup. With a top of 40, a release at y=25 closes it and one at y=60 does
        // not. Returning true consumes every touch on the root view.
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

    }
}
