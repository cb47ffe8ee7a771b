/*
 * Checks a remote JSON descriptor for a newer version code, offers the download, streams the
 * package to external storage while showing progress, checks its signatures against the installed
 * app and then opens the system installer. The constructor posts a delayed HttpTask, and its
 * success callback fills the version fields and picks either the update dialog or the up-to-date
 * dialog. The update button creates the progress dialog and calls downFile, whose worker thread
 * reports progress through the handler field; downed then cancels that dialog and calls update.
 * The progress dialog must exist before downFile or the handler run, since both use it directly.
 */
package com.norvolia.tangpai.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvolia.tangpai.R;
import com.norvolia.tangpai.util.Global;
import com.norvolia.tangpai.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UpdateHandler {
	
	/**
	 * Filled from the server descriptor in taskSuccessful and read by doNewVersionUpdate when it
	 * builds the dialog text.
	 */
	String newVerName = "";
	String updateContent = "";
	String updateDate = "";
	int newVerCode = -1;
	/**
	 * Created only in the update button's click handler; downFile and the handler field both
	 * dereference it, so neither may run before that click.
	 */
	ProgressDialog pd = null;
	private Activity context;
	
	/**
	 * Runs on the thread that built this object and receives progress from the download thread.
	 * While bytes received (arg1) stay below the total (arg2) it shows them, e.g. 3072/10240;
	 * otherwise it cancels the dialog. An empty message (0/0) or a server that sends no length
	 * (total -1) also reaches the cancel branch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

	    @Override
	    public void handleMessage(Message msg) {
	        if(msg.arg1<msg.arg2){
	            pd.setMessage("请稍候..." + msg.arg1 + "/" + msg.arg2);
	        }else{
	            pd.cancel();
	        }
	        super.handleMessage(msg);
	    }	
	};

    /**
     * The silent flag sets both timing and feedback: silent checks start after 10000 ms and show
     * nothing when no update exists or the request fails, while non-silent ones start after 1 ms
     * and report both cases. The local Handler posts to the calling thread's Looper, so this must
     * be built on a thread that has one.
     */
    public UpdateHandler(Activity activity, final Boolean silent) {
    	this.context = activity;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
	    	@Override
	        public void run() {
	    		HttpTask task = new HttpTask();
	    		task.setTaskHandler(new HttpTask.HttpTaskHandler(){

	    			@Override
					public void taskSuccessful(String result) {
				    	try {
				    		JSONObject jo = new JSONObject(result);
				    		// The response must hold a "zhangyan" object with versionCode,
				    		// versionName, updateDate and updateContent; a missing key or a
				    		// versionCode that does not parse as an integer throws into the catch
				    		// below.
				    		JSONObject jsonObj = jo.getJSONObject("zhangyan");
				    		newVerCode = Integer.parseInt(jsonObj.getString("versionCode"));
				    		newVerName = jsonObj.getString("versionName");
				    		updateDate = jsonObj.getString("updateDate");
				    		updateContent = jsonObj.getString("updateContent");
				    		int VerCode = getVerCode();
				    		// Only a strictly greater code offers an update: server 12 against
				    		// installed 11 does, 11 against 11 does not.
				    		if(newVerCode > VerCode){
				    			doNewVersionUpdate();
				    		}else{
				    			if(!silent)
				    				notNewVersionUpdate();
				    		}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("taskSuccessful", String.valueOf(e.getMessage()));
							// Parse failures go through the same path as network failures, so a
							// non-silent check shows the connection message for both.
							taskFailed();
						}
	    			}
	    			
	    			@Override
					public void taskFailed() {
	    				if(!silent)
	    					(new Tools()).MsgBox(context, "更新提示", "未能连接升级服务，请检查网络稍候再试！");
	    			}
	    			
	    		});
	       		// update_url is a shared base; the same prefix with update_apk forms the package
	       		// URL in doNewVersionUpdate.
	       		String update_url = context.getResources().getString(R.string.update_url);
	       		String update_txt = context.getResources().getString(R.string.update_txt);
	       		task.execute(update_url + update_txt);
	        }
	    },(silent ? 10000 : 1));
    }

    /**
     * Returns -1 when the package is not found, and then any non-negative server code counts as
     * newer.
     */
    private int getVerCode(){
		int VerCode = -1;
		try {
			VerCode = context.getPackageManager(). 
					getPackageInfo(Global.packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本号获取异常", e.getMessage());
		}
		return VerCode;
    }
    
    /**
     * Returns an empty string when the package lookup fails.
     */
    private String getVerName(){
		String VerName = "";
		try {
			VerName = context.getPackageManager(). 
					getPackageInfo(Global.packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本名称获取异常", e.getMessage());	}
		return VerName;
    }
    
    private void notNewVersionUpdate(){
    	String verName = this.getVerName();

    	StringBuffer sb = new StringBuffer();
    	sb.append("当前版本：");
    	sb.append(verName);
    	sb.append("\n已是最新版本，无需更新");
    	Dialog dialog = new AlertDialog.Builder(context)
    	.setTitle("软件更新")
    	.setMessage(sb.toString())
    	.setPositiveButton("确定", null)
    	.create();
    	dialog.show();
    }

    private void doNewVersionUpdate(){
    	String verName = this.getVerName();
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("当前版本：");
    	sb.append(verName);
    	sb.append("\r\n发现版本：");
    	sb.append(newVerName);
    	sb.append("\r\n更新内容：");
    	// Two consecutive tabs in updateContent act as line breaks, so "a\t\tb" shows as two
    	// lines.
    	sb.append(updateContent.replaceAll("\t\t", "\r\n"));
    	Dialog dialog = new AlertDialog.Builder(context)
    	.setTitle("软件更新")
    	.setMessage(sb.toString())
    	.setPositiveButton("更新",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is configured here, before downFile, because downFile shows it
				// straight away.
				pd = new ProgressDialog(context);
				pd.setTitle("正在下载");
	            pd.setMessage("请稍候...");
	            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				String update_url = context.getResources().getString(R.string.update_url);
				String update_apk = context.getResources().getString(R.string.update_apk);
				downFile(update_url + update_apk);
			}
		})
    	.setNegativeButton("暂不更新", null)
    	.create();
    	dialog.show();
    }
    
    /**
     * Network and file I/O run on a new thread, and progress goes to the handler because the
     * dialog belongs to the thread that created this object. The file is written under the
     * update_apk name in the external storage root, replacing any earlier copy, and update later
     * reads that same path.
     */
    private void downFile(final String url) {
        pd.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    Long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
    					String update_apk = context.getResources().getString(R.string.update_apk);
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                update_apk);
                        fileOutputStream = new FileOutputStream(file);
                        byte[] b = new byte[1024];
                        int charb = -1;
                        int count = 0;
                        // One progress message is sent per chunk of up to 1024 bytes, carrying the
                        // running total and the declared content length.
                        while ((charb = is.read(b)) != -1) {
                            fileOutputStream.write(b, 0, charb);
                            count += charb;
                            Message msg = new Message();
                            msg.arg1 = count;
                            msg.arg2 = length.intValue();
                            handler.sendMessage(msg);
                        }
                        is.close();
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Called only after the stream is written and closed, so update reads the
                    // complete file.
                    downed();
                } catch (Exception e) {
                	(new Tools()).MsgBox(context, "下载失败", e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * obtainMessage leaves arg1 and arg2 at zero, so the handler takes its cancel branch; update
     * then runs on this background thread.
     */
    private void downed() {
        new Thread() {
            public void run() {
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
                update();
            }
        }.start();
    }

    /**
     * Returns true only when the archive parses, declares Global.packageName and carries the same
     * set of signatures as the installed package; the set comparison ignores order. Missing
     * signatures on either side, or any exception, give false.
     */
    private boolean matchesInstalledSignature(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !Global.packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(Global.packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            Log.e("安装包签名获取异常", String.valueOf(e.getMessage()));
            return false;
        }
    }

    private void update() {
		String update_apk = context.getResources().getString(R.string.update_apk);
        File apkFile = new File(Environment.getExternalStorageDirectory(), update_apk);
        // A file that fails the check is deleted and never handed to the installer.
        if (!matchesInstalledSignature(apkFile)) {
            apkFile.delete();
            (new Tools()).MsgBox(context, "更新提示", "安装包校验失败，请稍候再试！");
            return;
        }
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer,
        // and the current activity finishes right after.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        context.finish();
    }
}
