/*
 * Shows one push message's send date and text, fetched by the sequence passed in the launching
 * intent's "push_seq" extra. onCreate picks the user id (a non-empty TEMP_ID preference replaces
 * REAL_ID), stores pushSeq and, when a network is available, starts CheckPushTask, which posts the
 * user, the sequence and gubun=P and parses the reply into its own return value. Each onResume
 * opens a cancelable progress dialog and starts LoadDetailTask, which writes the parsed detail
 * into the shared resultCode field from its worker thread. Both tasks end by sending TASK_DONE to
 * DetailHandler, which closes the dialog and copies resultCode, if set, into the two text views.
 */
package jalvidor.slpck.kwangwoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.messaging.AppComponent;

import jalvidor.model.LoginResult;
import jalvidor.model.ResultCode;

import util.AppUtil;

import androidx.core.view.WindowCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Push message detail screen
 */
public class MessageDetailView extends Activity implements View.OnClickListener  {

	/**
	 * Opened in onCreate from the private "preferences" file and read only there, for the two id
	 * keys.
	 */
	public SharedPreferences preferences = null;

	/**
	 * The what value both tasks send; DetailHandler never looks at msg.what, so any message it
	 * gets refreshes the views.
	 */
	public static final int TASK_DONE = 0;
	/**
	 * Assigned only in onResume; every exit path (both buttons, Back) dismisses it before calling
	 * finish().
	 */
	public ProgressDialog progressDialog;

	public TextView messageView, sendDateView;
	/**
	 * Shared between threads: LoadDetailTask assigns it at the end of doInBackground, setting null
	 * after any caught failure, and the handler reads it on the main thread. Its code holds the
	 * send_date text and its label holds the msg text.
	 */
	public ResultCode resultCode;
	/**
	 * userId goes only into CheckPushTask's body; pushSeq is appended as is to both request
	 * bodies.
	 */
	public String userId = null, pushSeq;
	public ImageView okButton, closeButton;

	/** Handler */
	@SuppressLint("HandlerLeak")
	public final DetailHandler handler = new DetailHandler();

	@Override
	public void onClick(View view)
	{
		// Both buttons act the same way: close any progress dialog, then finish; other view ids
		// fall through and are ignored.
		switch(view.getId())
		{
			case R.id.button_ok:
			case R.id.button_close:
				if(progressDialog != null)
					progressDialog.dismiss();

				finish();
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	private final class DetailHandler extends Handler
	{
		@Override
		public final void handleMessage(Message msg)
		{
			// Runs on the main thread, so views may be touched here; the dialog is closed even
			// when the load failed.
			if(progressDialog != null)
				progressDialog.dismiss();

			// A null resultCode (failed load, or nothing loaded yet) leaves whatever text the
			// views already show.
			if(resultCode == null)
				return;

			sendDateView.setText(resultCode.code);
			messageView.setText(resultCode.label);
		}
	}

	/**
	 * Load push message detail task.
	 */
	public final class LoadDetailTask extends AsyncTask<String, String, ResultCode>
	{
		/**
		 * Posts the form body with 5-second connect and read timeouts, reads the whole reply, then
		 * walks it with a pull parser; for example pushSeq "42" gives the body
		 * push_seq=42&gubun=null. Each send_date or msg start tag overwrites its field, so if a
		 * tag repeats, the last one wins.
		 */
		@Override
		public final ResultCode doInBackground(String... params)
		{
			ResultCode resultCode = new ResultCode();

			StringBuffer sb = new StringBuffer();
			sb.append("push_seq=");
			sb.append(pushSeq);
			sb.append("&gubun=");
			// The literal text null is sent as the gubun value.
			sb.append("null");

			Log.i("MIN", "sb : " + sb.toString());

			HttpURLConnection conn = null;
			BufferedReader reader = null;

			try
			{
				// URL 설정
				URL url = new URL("https://mobileid.campus.example/mobile/MA/xml_my_push_view.php");
				conn = (HttpURLConnection) url.openConnection();
				conn.setDefaultUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				PrintWriter outStream = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
				outStream.write(sb.toString());
				outStream.flush();

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				StringBuilder sb2 = new StringBuilder();
				String line = null;

				while((line = reader.readLine()) != null)
				{
					// Line breaks are put back between lines, so msg text that spans several lines
					// keeps them after nextText.
					sb2.append(line).append("\n");
				}

				String resultString = sb2.toString();
				Log.i("StoreInfo", "resultString : " + resultString);

				conn.disconnect();

				// xml parsing
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(resultString));
				int eventType = xpp.getEventType();

				while(eventType != XmlPullParser.END_DOCUMENT)
				{
					switch(eventType)
					{
						case XmlPullParser.START_TAG:
						{
							String tagName = xpp.getName();
							if(tagName.compareTo("send_date") == 0)
							{
								// nextText leaves the parser on the element's end tag, so the
								// next() at the loop's end moves past it.
								resultCode.code = xpp.nextText();
							}
							else if(tagName.compareTo("msg") == 0)
							{
								resultCode.label = xpp.nextText();
							}
							break;
						}

						case XmlPullParser.END_TAG:
						{
							break;
						}
					}

					eventType = xpp.next();
				}
			}
			catch(MalformedURLException e)
			{
				Log.i("MIN", "1111");
				// A null result tells the handler to leave the views unchanged.
				resultCode = null;
			}
			catch(XmlPullParserException e)
			{
				Log.i("MIN", "2222");
				resultCode = null;
			}
			catch(SocketTimeoutException e)
			{
				// This catch must come before the IOException one because SocketTimeoutException
				// is a subclass of it; in the other order the code does not compile.
				Log.i("MIN", "3");
				resultCode = null;
			}
			catch(IOException e)
			{
				Log.i("MIN", "000 : " + e.toString());
				resultCode = null;
			}

			// Published to the field before returning, so the handler message sent later from
			// onPostExecute sees this value.
			MessageDetailView.this.resultCode = resultCode;

			return resultCode;
		}

		@Override
		public final void onPostExecute(ResultCode result)
		{
			try
			{
				// The handler reads the field set in doInBackground, not the result passed in
				// here.
				handler.sendEmptyMessage(TASK_DONE);
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Check push task.
	 */
	public final class CheckPushTask extends AsyncTask<String, String, LoginResult>
	{
		@Override
		public final LoginResult doInBackground(String... params)
		{
			// On a caught failure this partly filled object is still returned rather than null.
			LoginResult loginResult = new LoginResult();

			StringBuffer sb = new StringBuffer();
			// With userId "u1" and pushSeq "42" the body is real_id=u1&push_seq=42&gubun=P.
			sb.append("real_id=");
			sb.append(userId);
			sb.append("&push_seq=");
			sb.append(pushSeq);
			sb.append("&gubun=");
			sb.append("P");

			Log.i("test", "sb : " + sb.toString());

			HttpURLConnection conn = null;
			BufferedReader reader = null;

			try
			{
				// URL 설정
				URL url = new URL("https://mobileid.campus.example/mobile/MA/Xml_my_push_chk.php");
				conn = (HttpURLConnection) url.openConnection();
				conn.setDefaultUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				PrintWriter outStream = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
				outStream.write(sb.toString());
				outStream.flush();

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				StringBuilder sb2 = new StringBuilder();
				String line = null;

				while((line = reader.readLine()) != null)
				{
					// Lines are joined with no separator, so result_msg text loses its line
					// breaks.
					sb2.append(line);
				}

				String resultString = sb2.toString();
				Log.i("StoreInfo", "resultString : " + resultString);

				conn.disconnect();

				// xml parsing
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(resultString));
				int eventType = xpp.getEventType();

				while(eventType != XmlPullParser.END_DOCUMENT)
				{
					switch(eventType)
					{
						case XmlPullParser.START_TAG:
						{
							String tagName = xpp.getName();
							if(tagName.compareTo("result_code") == 0)
							{
								loginResult.resultCode = xpp.nextText();
							}
							else if(tagName.compareTo("result_msg") == 0)
							{
								loginResult.message = xpp.nextText();
							}
							break;
						}

						case XmlPullParser.END_TAG:
						{
							break;
						}
					}

					eventType = xpp.next();
				}
			}
			catch(MalformedURLException e)
			{
				Log.i("MIN", "1111");
				e.printStackTrace();
			}
			catch(XmlPullParserException e)
			{
				Log.i("MIN", "2222");
				e.printStackTrace();
			}
			catch(IOException e)
			{
				Log.i("MIN", "000 : " + e.toString());
				e.printStackTrace();
			}

			return loginResult;
		}

		@Override
		public final void onPostExecute(LoginResult result)
		{
			try
			{
				// Only closes the dialog and re-applies resultCode; this task's LoginResult is not
				// handed to the handler.
				handler.sendEmptyMessage(TASK_DONE);
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_message_detail);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
		}
		View content = findViewById(R.id.main);
		ViewCompat.setOnApplyWindowInsetsListener(content, new AppComponent(27));

		// A non-empty TEMP_ID takes priority over REAL_ID; both are read with an empty default.
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		// get RealUserID
		userId = preferences.getString("REAL_ID", "");

		// get TempUserID
		String tempUserId = preferences.getString("TEMP_ID", "");
		if(tempUserId != null && tempUserId.equals("") == false)
		{
			userId = tempUserId;
		}

		// getExtras() returns null when the intent carries no extras, and then this line throws;
		// if only the key is missing, pushSeq is null and the request bodies carry the text null.
		pushSeq = getIntent().getExtras().getString("push_seq");

		Log.i("MyTag", "messagedetailview,push_seq: " + pushSeq);
		closeButton  = findViewById(R.id.button_close);
		okButton = findViewById(R.id.button_ok);

		closeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		sendDateView = findViewById(R.id.send_date_view);
		messageView = findViewById(R.id.message_view);

		// Without a network the check is skipped, and onResume does not start it later.
		if(AppUtil.isNetworkAvailable(this))
			new CheckPushTask().execute();

	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen; other keys get their default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(progressDialog != null)
				progressDialog.dismiss();

			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Call this on resume state of this activity.
	 */
	@Override
	public final void onResume()
	{
		// Runs after onCreate on first start and again on each return to the screen, so the detail
		// is fetched again every time.
		super.onResume();

		if(AppUtil.isNetworkAvailable(this))
		{
			// A new cancelable dialog is shown on each resume, so the user may dismiss it while
			// loading. One still open from an earlier resume is closed first, since the handler
			// closes only the newest.
			if(progressDialog != null)
				progressDialog.dismiss();
			progressDialog = ProgressDialog.show(this, "", getString(R.string.wait_for_processing), true, true);
			// pushSeq is already set, since onCreate always runs before the first onResume.
			new LoadDetailTask().execute();
		}
	}
}
