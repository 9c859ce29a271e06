/*
 * Lists the user's push messages and lets a long press delete one. On each onResume with a
 * network, loadMessages shows a progress dialog and starts LoadMessagesTask, which fetches the
 * list for userId, builds one ResultCode per item element and stores it in messages;
 * MessageListHandler then wraps that list in a new SimpleTextAdapter on message 0. A tap opens
 * MessageDetailView with the row's push_seq; a long press records it and shows dialog 1, whose
 * confirm button starts DeleteMessageTask. On message 1 the handler shows the server's result
 * message in dialog 0 and reloads the list.
 */
package jalvidor.slpck.kwangwoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.messaging.AppComponent;

import jalvidor.model.LoginResult;
import jalvidor.model.ResultCode;

import app.adapter.SimpleTextAdapter;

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
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Push message list screen
 */
public class MessageView extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener
{
	/**
	 * Set to this in onCreate; inner classes use it as the Context for the network check, the
	 * adapter and its inflater.
	 */
	public MessageView activity = null;

	public SharedPreferences preferences = null;

	/**
	 * Id of the plain message dialog; the delete confirmation uses the literal id 1 instead.
	 */
	public static final int MESSAGE_DIALOG = 0;

	/**
	 * Replaced by loadMessages and by the delete confirmation; the handler dismisses whichever one
	 * is current.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Chosen in onCreate: a non-empty TEMP_ID preference overrides REAL_ID.
	 */
	public String userId;
	public ListView listView = null;

	/**
	 * Written by LoadMessagesTask on a worker thread, reset to empty by loadMessages, and null
	 * after a failed load. The list view's rows come from the adapter's own list, which only a
	 * successful load replaces.
	 */
	public ArrayList<ResultCode> messages;
	/**
	 * Written by DeleteMessageTask on its worker thread, set to null after a caught failure, and
	 * read in the handler's case 1.
	 */
	public LoginResult deleteResult = null;
	/**
	 * selectedPushSeq is set by a long press and read by DeleteMessageTask; dialogText is set just
	 * before showDialog and copied into the dialog body by onCreateDialog.
	 */
	public String selectedPushSeq, dialogText;

	/** Handler */
	@SuppressLint("HandlerLeak")
	public final MessageListHandler handler = new MessageListHandler();

	/**
	 * Load user's message list information task.
	 */
	public final class LoadMessagesTask extends AsyncTask<String, String, ArrayList<ResultCode>>
	{
		/**
		 * Sends real_id with 5-second timeouts and rebuilds the rows with a pull parser: push_seq,
		 * msg and send_date start tags fill value, label and code of the current ResultCode, and
		 * each item end tag appends that object. For example
		 * <item><push_seq>7</push_seq><msg>Hi</msg></item> gives one row with value 7 and label
		 * Hi; fields that come after the last item end tag are never added.
		 */
		@Override
		public final ArrayList<ResultCode> doInBackground(String... params)
		{
			ArrayList<ResultCode> arrayList = new ArrayList<>();
			ResultCode resultCode = new ResultCode();

			StringBuffer sb = new StringBuffer();
			sb.append("real_id=");
			sb.append(userId);

			Log.i("MIN", "sb : " + sb.toString());

			HttpURLConnection conn = null;
			BufferedReader reader = null;

			try
			{
				// URL 설정
				URL url = new URL("https://mobileid.campus.example/mobile/MA/xml_my_push_list.php");
				Log.i("MIN", "url : " + url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDefaultUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				PrintWriter os = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
				os.write(sb.toString());
				os.flush();

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				StringBuilder sb2 = new StringBuilder();
				String line = null;

				while((line = reader.readLine()) != null)
				{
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
							if(tagName.compareTo("push_seq") == 0)
							{
								resultCode.value = xpp.nextText();
							}
							else if(tagName.compareTo("msg") == 0)
							{
								resultCode.label = xpp.nextText();
							}
							else if(tagName.compareTo("send_date") == 0)
							{
								resultCode.code = xpp.nextText();
							}
							else if(tagName.compareTo("gubun") == 0)
							{
								// The gubun text is consumed here but is not stored in the row.
								xpp.nextText();
							}
							break;
						}

						case XmlPullParser.END_TAG:
						{
							String tagName = xpp.getName();
							if(tagName.compareTo("item") == 0)
							{
								// A new ResultCode is made right after adding, so each row keeps
								// its own fields instead of sharing one object.
								arrayList.add(resultCode);
								resultCode = new ResultCode();
							}

							break;
						}
					}

					eventType = xpp.next();
				}
			}
			catch(MalformedURLException e)
			{
				Log.i("MIN", "1111");
				// A null list keeps the current adapter, since the handler builds a new adapter
				// only when messages is not null.
				arrayList = null;
			}
			catch(XmlPullParserException e)
			{
				Log.i("MIN", "2222");
				arrayList = null;
			}
			catch(SocketTimeoutException e)
			{
				Log.i("MIN", "3");
				arrayList = null;
			}
			catch(IOException e)
			{
				Log.i("MIN", "000 : " + e.toString());
				arrayList = null;
			}

			// Replaces the empty list set by loadMessages before onPostExecute sends message 0, so
			// the handler reads this result.
			messages = arrayList;

			return arrayList;
		}

		@Override
		public final void onPostExecute(ArrayList<ResultCode> arrayList)
		{
			try
			{
				// A what of 0 selects the list branch in MessageListHandler.
				handler.sendEmptyMessage(0);
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Delete the selected push message task.
	 */
	public final class DeleteMessageTask extends AsyncTask<String, String, LoginResult>
	{
		@Override
		public final LoginResult doInBackground(String... params)
		{
			// Posts real_id, the long-pressed row's push_seq and gubun=P, for example
			// real_id=u1&push_seq=7&gubun=P, and fills result_code and result_msg from the reply.
			// Any caught exception replaces this object with null.
			LoginResult result = new LoginResult();

			StringBuffer sb = new StringBuffer();
			sb.append("real_id=");
			sb.append(userId);
			sb.append("&push_seq=");
			sb.append(selectedPushSeq);
			sb.append("&gubun=");
			sb.append("P");

			Log.i("MIN", "sb : " + sb.toString());

			HttpURLConnection conn = null;
			BufferedReader reader = null;

			try
			{
				URL url = new URL("https://mobileid.campus.example/mobile/MA/xml_my_push_delete.php");
				Log.w("MIN", "url = " + url);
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

				// Reading ends at end of stream, so a reply that arrives in pieces is read whole.
				while((line = reader.readLine()) != null)
				{
					sb2.append(line);
				}

				reader.close();

				String resultString = sb2.toString();
				Log.i("bok", "resultString : " + resultString);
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
								result.resultCode = xpp.nextText();
							}
							else if(tagName.compareTo("result_msg") == 0)
							{
								result.message = xpp.nextText();
							}
						}
					}
					eventType = xpp.next();
				}
			}
			catch(MalformedURLException e)
			{
				Log.e("MIN", "MalformedURLException = " + e);
				result = null;
			}
			catch(XmlPullParserException e)
			{
				Log.e("MIN", "XmlPullParserException = " + e);
				result = null;
			}
			catch(SocketTimeoutException e)
			{
				Log.i("MIN", "3");
				result = null;
			}
			catch(IOException e)
			{
				Log.e("MIN", "IOException = " + e);
				result = null;
			}

			// Stored for the handler's case 1 before onPostExecute sends the message.
			deleteResult = result;

			return result;
		}

		@Override
		public final void onPostExecute(LoginResult loginResult)
		{
			try
			{
				// A what of 1 selects the delete branch in MessageListHandler.
				handler.sendEmptyMessage(1);
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Load user's message list from server and parse xml data for it.
	 */
	public final void loadMessages()
	{
		// messages is emptied before loading; the rows shown meanwhile still come from the
		// adapter's list.
		if(progressDialog != null)
			progressDialog.dismiss();
		// The old dialog is dismissed first so that only one is open; the new one is indeterminate
		// and cancelable.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.wait_for_processing), true, true);
		messages = new ArrayList<>();
		new LoadMessagesTask().execute();
	}

	@Override
	public void onClick(View view)
	{
		// Only the close button is handled; it closes any dialog and then finishes.
		switch(view.getId())
		{
			case R.id.button_close:
			{
				if(progressDialog != null)
					progressDialog.dismiss();

				finish();
				break;
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_message_list);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
		}
		View content = findViewById(R.id.main);
		ViewCompat.setOnApplyWindowInsetsListener(content, new AppComponent(28));

		activity = this;

		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		// get RealUserID
		userId = preferences.getString("REAL_ID", "");

		// get TempUserID
		String tempUserId = preferences.getString("TEMP_ID", "");
		if(tempUserId != null && !tempUserId.equals(""))
		{
			userId = tempUserId;
		}

		final ImageView closeButton = findViewById(R.id.button_close);
		closeButton.setOnClickListener(this);

		listView = findViewById(R.id.m_list);
		listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// A tap opens the detail screen, and a long press asks whether to delete the row.
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setFastScrollEnabled(true);
		listView.setDivider(null);

	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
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
		super.onResume();

		if(AppUtil.isNetworkAvailable(this))
		{
			// Reloading on each resume refreshes the list after the user returns from the detail
			// screen; without a network the previous rows stay.
			loadMessages();
		}
	}

	/**
	 * 브로드캐스트로 알림이 왔을때
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Finishes the activity for any intent received, whatever its action.
			finish();
		}
	};

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		Intent intent = new Intent(MessageView.this, MessageDetailView.class);
		// If a MessageDetailView is already on the back stack, the activities above it are cleared
		// and that one is brought forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// position indexes the rows the adapter shows, which stay until a load replaces the adapter.
		intent.putExtra("push_seq", ((ResultCode) adapterView.getItemAtPosition(position)).value);
		startActivity(intent);
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Only the row's push_seq is kept; the confirm button of dialog 1 reads it when it starts
		// the delete.
		selectedPushSeq = ((ResultCode) adapterView.getItemAtPosition(position)).value;
		dialogText = "\uba54\uc2dc\uc9c0\ub97c  \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
		// Id 1 leads to the delete branch of onCreateDialog.
		showDialog(1);

		return true;
	}

	@Override
	@Deprecated
	public final Dialog onCreateDialog(final int id)
	{
		// Builds a fresh dialog each time, because every button calls removeDialog, which drops
		// the cached instance. The body is inflated from dialog_list and its text is taken from
		// dialogText; unknown ids return null.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_list, (ViewGroup)findViewById(R.id.layout_root));
		TextView myTextView = v.findViewById(R.id.textview);

		switch(id)
		{
			case 0:
			{
				myTextView.setText(dialogText);

				AlertDialog alert = new AlertDialog.Builder(this).setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Removing the dialog makes the next showDialog(0) call onCreateDialog
						// again and pick up the new dialogText.
						removeDialog(MESSAGE_DIALOG);
					}
				}).create();
				alert.setView(v);
				alert.show();
				return alert;
			}
			case 1:
			{
				myTextView.setText(dialogText);
				AlertDialog delete = new AlertDialog.Builder(this).setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The delete starts only when a network is available; otherwise the
						// confirmation simply closes.
						if(AppUtil.isNetworkAvailable(activity))
						{
							// The handler closes this dialog when message 1 arrives.
							progressDialog = ProgressDialog.show(MessageView.this, "", getString(R.string.wait_for_processing), true, true);
							new DeleteMessageTask().execute();
						}
						dialog.dismiss();
						removeDialog(1);
					}
				}).setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						removeDialog(1);
					}
				}).create();
				delete.setView(v);
				delete.show();
				return delete;
			}
		}
		return null;
	}

	/*************************************************** Handler Class **********************************************************************/

	// MessageListHandler
	@SuppressLint("HandlerLeak")
	private final class MessageListHandler extends Handler
	{
		@Override
		public final void handleMessage(Message msg)
		{
			// Runs on the main thread for both tasks and first closes whichever progress dialog is
			// current.
			if(progressDialog != null)
				progressDialog.dismiss();

			switch (msg.what)
			{
				case 0:
				{
					// After a failed load messages is null, so the old adapter and its rows stay.
					if(messages != null)
					{
						// The list is given to the adapter both through its constructor and
						// through the fields set after it.
						SimpleTextAdapter adapter = new SimpleTextAdapter(activity, R.layout.list_menu, messages);
						adapter.holder = null;
						adapter.layoutResId = R.layout.list_menu;
						adapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						adapter.items = messages;
						listView.setAdapter(adapter);
					}
					break;
				}
				case 1:
				{
					// delete n response
					if(deleteResult != null)
					{
						// The server's result_msg becomes the text of dialog 0, and the list is
						// then fetched again so that it matches the server after the delete.
						dialogText = deleteResult.message;
						showDialog(0);
						loadMessages();
					}
				}
			}
		}
	}
}
