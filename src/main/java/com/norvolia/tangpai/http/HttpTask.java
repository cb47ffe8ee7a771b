/*
 * Fetches a URL's body on a worker thread and reports back on the main thread. doInBackground
 * returns the UTF-8 text of a 200 response, and null for any other status or any exception.
 * onPostExecute turns null into taskFailed and text into taskSuccessful, so setTaskHandler has to
 * be called before execute.
 */
package com.norvolia.tangpai.http;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL off the main thread. The handler gets the body of a 200 answer, or taskFailed for
 * anything else.
 */
public class HttpTask extends AsyncTask<String, Void, String> {

	public interface HttpTaskHandler {
		void taskSuccessful(String result);

		void taskFailed();
	}

	private HttpTaskHandler taskHandler;

	public void setTaskHandler(HttpTaskHandler taskHandler) {
		this.taskHandler = taskHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			try {
				// Any status other than 200, even another 2xx, counts as failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = is.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				is.close();
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			taskHandler.taskSuccessful(result);
		} else {
			taskHandler.taskFailed();
		}
	}
}
