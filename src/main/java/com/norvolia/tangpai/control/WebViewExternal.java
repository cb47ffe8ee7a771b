/*
 * Collects methods that page script can call to check connectivity, share content, save a vCard,
 * pick images, or hand over chat and contact actions. Of these, only sendAppMessage carries
 * @JavascriptInterface. The methods that reach the system work through Global.rootActivity, which
 * must be set before they are called. The share methods set WeixinShare.flag, which the popup's
 * delayed share checks.
 */
package com.norvolia.tangpai.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.norvolia.kitkat.ImageSelectActivity;
import com.norvolia.share.WeixinShare;
import com.norvolia.tangpai.R;
import com.norvolia.tangpai.TangPaiMainActivity;
import com.norvolia.tangpai.util.Global;
import com.norvolia.tangpai.util.Snippet;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 唐拍Webview对外接口名称
 */
public final class WebViewExternal {
    private TangPaiMainActivity context;

    public WebViewExternal(TangPaiMainActivity context) {
        this.context = context;
    }

    /**
     * 判断是否联网或者有网络信号，wifi3g
     */
    public boolean onLine() {
        // Returns false when there is no active network, because getActiveNetworkInfo then gives
        // null, or when the active network is not available.
        ConnectivityManager connectivityManager = (ConnectivityManager) Global.rootActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前系统的Sdk版本
     */
    public int sysVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 应用从后台切换到前台事件
     */
    public void hasFocus() {
        // Sets the shared Global.hasFocus flag; nothing here clears it.
        Global.hasFocus = true;
    }


    /**
     * 分享给好友
     *
     * @param json
     */
    @JavascriptInterface
    public void sendAppMessage(final String json) {
        Log.e("--------------", "???---" + json);
        // The flag is set before sharing so a pending popup share of the same page is skipped.
        WeixinShare.flag = true;
        // Gson fills ShareMessage fields from JSON keys of the same name, so
        // {"title":"A","link":"u"} sets title and link. Unknown keys are ignored, missing ones
        // keep their defaults, and null json gives null params.
        WeixinShare.ShareMessage params = new Gson().fromJson(json, WeixinShare.ShareMessage.class);
        Snippet.fenxiang(Global.rootActivity, 3, params);
    }

    /**
     * 分享给朋友圈
     *
     * @param json
     */
    public void shareTimeline(final String json) {
        WeixinShare.flag = true;
        WeixinShare.ShareMessage params = new Gson().fromJson(json, WeixinShare.ShareMessage.class);
        WeixinShare.Share(Global.rootActivity, 1, params);

    }

    /**
     * 分享到微博
     *
     * @param json
     */
    public void shareWeibo(final String json) {
        // The microblog is among the platforms of the one-key share.
        sendAppMessage(json);
        // Runs after sendAppMessage, so a single call triggers both share paths in turn.
        Snippet.sharepu(Global.rootActivity);
    }

    /**
     * 添加到通讯录
     *
     * @param vcard
     */
    public void addContact(final String vcard) {
        // The vCard is saved as a file and handed to the contacts app.
        try {
            // Writes to a fixed contact.vcf at the external-storage root, replacing any earlier
            // file, then asks a viewer app to open it as text/x-vcard. Any failure, such as no
            // storage, a write error or no app to handle the file, is printed and swallowed.
            File file = new File(Environment.getExternalStorageDirectory(), "contact.vcf");
            FileOutputStream out = new FileOutputStream(file);
            out.write(vcard.getBytes("UTF-8"));
            out.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "text/x-vcard");
            Global.rootActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片预览
     */
    public void imagePreview(final Object params) {
        AlertDialog alertDialog = new AlertDialog.Builder(Global.rootActivity)
                .setTitle("addContact")
                .setMessage("分享到朋友圈测试")
                .setPositiveButton(R.string.confirm,
                        null).create();
        alertDialog.show();
    }

    public void invoke() {

    }


    /**
     * 根据不同要求显示隐藏页面上的元素
     *
     * @param action
     */
    public void call(final String action) {
        // A null action throws NullPointerException, and an unrecognised action matches no branch.
        if (action.equals("showOptionMenu")) {
            // 弹出

        } else if (action.equals("hideOptionMenu")) {
            // 关闭

        } else if (action.equals("showToolbar")) {

        } else if (action.equals("hideToolbar")) {

        }
    }


    /**
     * 获取网络类型
     */
    public Object getNetworkType() {
        return "";
    }

    /**
     * 打开照片选取
     */
    public void chooseImg(int min,int max) {
        Log.e("chooseImg","min:"+min+",max:"+max);
        // The limits travel as the extras max_select and min_select. The result returns to
        // Global.rootActivity's onActivityResult under TangPaiMainActivity.IMAGESELECT_RESULTCODE.
        Intent intent=new Intent(Global.rootActivity,ImageSelectActivity.class);
        intent.putExtra("max_select",max);
        intent.putExtra("min_select",min);
        Global.rootActivity.startActivityForResult(intent,TangPaiMainActivity.IMAGESELECT_RESULTCODE);
    }

    /**
     * Login.
     */
    public void login(final String username) {
        // The one-argument form passes "0" as isInit.
        login(username, "0");
    }

    /**
     * Login.
     *
     * @param username  User name.
     * @param isInit    Is init.
     */
    public void login(final String username, final String isInit) {


    }

    /**
     * Logout.
     */
    public void logout() {

    }

    /**
     * Chat.
     *
     * @param username Username.
     */
    public String chatTo(final String username) {
        return "success";
    }

    /**
     * 跳转到群聊
     *
     * @param groupId ID.
     */
    public String groupChat(final String groupId) {
        return "success";
    }

    /**
     * 添加好友
     *
     * @param username Username.
     */
    public String addUser(final String username) {
        // The one-argument form passes an empty reason.
        return addUser(username, "");
    }

    /**
     * 添加好友
     *
     * @param username Username.
     * @param reason   Reason.
     */
    public String addUser(final String username, final String reason) {

        return "success";
    }

    /**
     * 添加群聊
     *
     * @param groupId Group ID.
     */
    public String addToGroup(final String groupId) {
        // The one-argument form passes an empty reason.
        return addToGroup(groupId, "");
    }

    /**
     * 申请加入群
     *
     * @param groupId    Group ID.
     * @param reason     Reason.
     */
    public String addToGroup(final String groupId, final String reason) {

        return "success";
    }

    private class WxpayResult {
        public String AppKey;
        public String PrepayId;
        public String Sign;
        public String Guid;
        public String TimeStamp;
        public String NonceStr;
        public String Package;
    }
}
