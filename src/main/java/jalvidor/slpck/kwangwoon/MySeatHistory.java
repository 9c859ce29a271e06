/*
 * Shows the user's seat reservation history for one room type and lets a study-room reservation be
 * cancelled. onResume calls LoadAll, which shows a progress dialog and starts LoadTask; the task
 * posts real_id and room_gb, parses the XML reply into SeatItem objects and stores them in seats.
 * Its onPostExecute then posts message 0 to resultHandler, which fills the list or shows the
 * server's message. For cancelling, dialog 0 starts CancelReserveTask, whose result reaches
 * cancelHandler and is shown in dialog 1; confirming dialog 1 saves the scroll position and
 * reloads.
 */
package jalvidor.slpck.kwangwoon;

import app.remote.RemoteTask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SeatHistoryAdapter;

import androidx.core.view.WindowCompat;
import app.messaging.AppComponent;

import jalvidor.model.ExtendedLoginResult;
import jalvidor.model.SeatItem;

import util.AppUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

import androidx.core.view.ViewCompat;

public class MySeatHistory extends Activity implements View.OnClickListener {
	
	public static final int ZERO = 0;
	/**
	 * Read from the "REAL_ID" preference in onCreate, with an empty default, and sent with both
	 * the history request and the cancel request.
	 */
	public String realId = null;
	public MySeatHistory context;
	/**
	 * roomType comes from the intent extra "type"; "1" and "2" choose the colours, the request
	 * page and the cell layout. message is the text of dialogs 0 and 1, and reserveKey is passed
	 * with realId to the cancel request.
	 */
	public String roomType, message, reserveKey;
	public ListView seatList = null;
	public ImageView backBt, roomBt;
	public LinearLayout roomLayout = null;
	public TextView emptyTv;
	public ProgressDialog mProgress;
	public SeatHistoryAdapter seatAdapter = null;
	/**
	 * LoadAll sets this to a new empty list, and LoadTask then replaces it with the parsed items,
	 * or with null when the request or parsing fails.
	 */
	public ArrayList<SeatItem> seats;
	public ExtendedLoginResult mCancleResult = null;
	public ImageView mainBt;
	/**
	 * Saved from the list before a reload started by dialog 1 or 2, and restored once the new
	 * adapter is set, so the list keeps its scroll position.
	 */
	public Parcelable listState = null;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.myseat_history);
		
		// From Android 11 on, the window lays out behind the system bars, and the title view
		// receives the window insets through the listener set below.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		}
		
		View insets = findViewById(R.id.title);
		
		ViewCompat.setOnApplyWindowInsetsListener(insets, new AppComponent(1));

		
		context = this;

		// The intent must carry extras with "type". Without them this line throws, and a missing
		// "type" makes roomType null, which throws at the equals calls below.
		roomType = getIntent().getExtras().getString("type");
		
		SharedPreferences preferences =  getSharedPreferences("preferences", MODE_PRIVATE);
		realId = preferences.getString("REAL_ID","");
		
		emptyTv = (TextView)this.findViewById(R.id.emptyTv);
		
		roomLayout = (LinearLayout)this.findViewById(R.id.roomLayout);
		roomBt = (ImageView)this.findViewById(R.id.room_imgBt);

		if(roomType.equals("1"))//대열람
		{
			roomLayout.setBackgroundResource(R.drawable.ind_bg);
			roomBt.setBackgroundResource(R.drawable.ind_img);
		}
		else if(roomType.equals("2"))//그룹
		{
			roomLayout.setBackgroundResource(R.drawable.sbj_bg);
			roomBt.setBackgroundResource(R.drawable.sbj_img);
		}
		
		seatList = (ListView)this.findViewById(R.id.seat_list);
		seatList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		seatList.setDivider(null);
		backBt = (ImageView)this.findViewById(R.id.top_backBt);
		mainBt = (ImageView)this.findViewById(R.id.top_mainBt);
		backBt.setOnClickListener(this);
		mainBt.setOnClickListener(this);
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there and it may
	 * touch views.
	 */
	public final Handler resultHandler = new ResultHandler();
	
	@SuppressLint("HandlerLeak")
	private final class ResultHandler extends Handler 
	{
		public final void handleMessage(Message msg) 
		{
			if(mProgress!=null)
			{
				mProgress.dismiss();
			}
			if(msg.what == 0)
			{
				// seats is null only when LoadTask caught an exception.
				if(seats==null)
				{
					AppUtil.showNetworkError(context);
				}
				else if(!seats.isEmpty())
				{		
					// The first item's result_code stands for the whole reply. "0" shows the list,
					// "2" hides the list and shows the server's result_msg instead, and any other
					// code, or none, just hides both. An empty list (a reply without items, or a
					// newer load still running) changes nothing.
					if(!"0".equals(seats.get(0).resultCode))
					{
						if("2".equals(seats.get(0).resultCode))
						{
							Log.i("MyTag", "CCC");
							seatList.setVisibility(View.GONE);
							emptyTv.setText(seats.get(0).resultMsg);
							emptyTv.setVisibility(View.VISIBLE);
						}
						else
						{
							Log.i("MyTag", "AAAA");
							seatList.setVisibility(View.INVISIBLE);
							emptyTv.setVisibility(View.GONE);
						}
					}
					else
					{
						emptyTv.setVisibility(View.GONE);
						
						Log.i("MyTag", "BBB");
						// For a roomType other than "1" or "2", seatAdapter keeps its earlier
						// value, which may be null.
						if(roomType.equals("1"))
						{
							Log.i("MyTag", "FFF");
							seatAdapter = new SeatHistoryAdapter(context, R.layout.myseat_history_cell, seats,roomType);
						}
						else if(roomType.equals("2"))
						{
							seatAdapter = new SeatHistoryAdapter(context, R.layout.myseat_stdroom_history_cell, seats,roomType);
						}
						seatList.setAdapter(seatAdapter);
						// The saved state is restored after setAdapter so that it applies to the
						// new rows.
						if ( listState != null ) seatList.onRestoreInstanceState(listState);
					}
				}
			}
			else if (msg.what == 1) 
			{
				showDialog(2);
			}
		}
	};
	
	public final void LoadAll()
	{
		// The final true makes the dialog cancelable, so the load keeps running if the user
		// dismisses it. One still shown from an earlier load is closed before it is replaced.
		if(mProgress!=null) mProgress.dismiss();
		mProgress = ProgressDialog.show(this, "", getString(R.string.wantAllLoad), true, true);
		seats = new ArrayList<SeatItem>();
		new LoadTask().execute(new String[0]);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Without a network connection nothing is loaded and no error is shown, so the list keeps
		// its earlier contents.
		if(AppUtil.isNetworkAvailable(this))
		{
			LoadAll();
		}
	}
	
	/**
	 * doInBackground runs off the main thread, and onPostExecute runs on it.
	 */
	public final class LoadTask extends AsyncTask
	{
		@Override
		public final Object doInBackground(Object... arg0) 
		{			
			InputStream is;
			OutputStream os;

			String URLS = "https://mobile.library.example/mobile/";

			SeatItem data = new SeatItem();

			ArrayList<SeatItem> result = new ArrayList<SeatItem>();
			StringBuffer sb = new StringBuffer(); 
			
			// The values are appended as they are. For example, realId "abc" and roomType "1" give
			// the body "real_id=abc&room_gb=1".
			sb.append("real_id=");
			sb.append(realId);
			sb.append("&room_gb=");
			sb.append(roomType);
			
			Log.i("StoreInfo", "sb : " + sb.toString());
			
			String pageUrl = "";
			
			// For any other roomType, pageUrl stays empty and the request goes to the base
			// address.
			if ( roomType.equals("1") )//대열람실
			{
				pageUrl = "MA/xml_mySeat_History.php";
			}
			else if(roomType.equals("2"))
			{
				pageUrl = "MA/xml_mySeat_StudyRoom_History.php";
			}
			try {
				URL url = new URL(URLS + pageUrl);
				Log.i("MyTag", "URL: " + url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDefaultUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// Both limits are 5000 ms. A timeout ends in the SocketTimeoutException branch,
				// which sets the result to null.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");               

				os = conn.getOutputStream();
				OutputStreamWriter osw = new OutputStreamWriter(os, "utf-8");
				PrintWriter pw = new PrintWriter(osw);
				pw.write(sb.toString());   
				// The body must be flushed before getInputStream, which waits for the reply.
				pw.flush();
				
				is = conn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));

				String line = null;
				sb = new StringBuffer();
				// readLine drops the line breaks, so the reply is joined into one string before it
				// is parsed.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				String resultString = sb.toString();
				Log.i("StoreInfo", "resultString : " + resultString);

				conn.disconnect();

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput( new StringReader( resultString ) );

				int eventType = xpp.getEventType();
				String tag;
				// Child tags fill the current SeatItem, and each closing item tag appends it and
				// starts a new one. A reply with two item elements gives two entries. Tags after
				// the last item fill an object that is never added.
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{
					switch(eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							break;
	
						case XmlPullParser.START_TAG:
							tag = xpp.getName();
							if(tag.compareTo("room_name") == 0) 
							{
								// nextText returns the element's text and leaves the parser on its
								// end tag, so the next call to next() moves past the element.
								data.title = xpp.nextText();
							} 
							else if(tag.compareTo("reserve_no") == 0) 
							{
								data.reserveKey = xpp.nextText();
							} 
							else if(tag.compareTo("reserve_id") == 0) 
							{
								data.id=xpp.nextText();
							} 
							else if(tag.compareTo("seat_info") == 0) 
							{
								data.seatInfo=xpp.nextText();
								Log.i("MIN", "setSeatInfo : " + data.seatInfo);
							} 
							else if(tag.compareTo("use_time") == 0) 
							{
								data.detail=xpp.nextText();
							} 
							else if(tag.compareTo("lib_gb") == 0) 
							{
								// The text is read so that the parser moves past the element, and
								// the value is discarded.
								xpp.nextText();
							}
							else if(tag.compareTo("reserve_stat") == 0) 
							{
								data.statusCode=xpp.nextText();
							} 
							else if(tag.compareTo("reserve_stat_desc") == 0) 
							{
								data.statusName=xpp.nextText();
							} 
							else if(tag.compareTo("result_code") == 0) 
							{
								data.resultCode=xpp.nextText();
							} 
							else if(tag.compareTo("result_msg") == 0) 
							{
								data.resultMsg=xpp.nextText();
							} 
							else if(tag.compareTo("reserve_main_chk") == 0)
							{
								data.cancelFlag=xpp.nextText();
							} 
							break;
	
						case XmlPullParser.TEXT:
							break;
	
						case XmlPullParser.END_TAG:
							tag = xpp.getName();
							if(tag.compareTo("item") == 0) {
								
								result.add(data);
								
								data = new SeatItem();
							}
							break;
					}
					eventType = xpp.next();
				}

			} 
			catch(MalformedURLException e)
			{
				// Each caught failure sets the result to null, which the handler shows as a
				// network error.
				Log.i("MIN", "1111");
				result = null;
			} 
			catch(XmlPullParserException e)
			{
				Log.i("MIN", "2222");
				result = null;
			}
			catch(SocketTimeoutException e)
			{
				Log.i("MIN", "3");
				result = null;
			}
			catch(IOException e)
			{
				Log.i("MIN", "000");
				result = null;
			}
			
			// Written on the background thread. resultHandler reads it only after onPostExecute
			// has posted message 0 on the main thread.
			seats = result;
			return result;
		}

		@Override
		public final void onPostExecute(Object result) {
			try {
				resultHandler.sendEmptyMessage(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}		
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The progress dialog is dismissed before finish so that it does not stay attached to
			// a finished activity.
			if(mProgress!=null) mProgress.dismiss();
			finish();
			return true;
		}
		// Back closes this screen directly, while the top buttons go to MySeat. Other keys go to
		// the base handler.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_mainBt:
		case R.id.top_backBt:

			if(mProgress!=null)
			{
				mProgress.dismiss();
			}
			Intent intent = new Intent(context, MySeat.class);
			// If MySeat is already in the task, the activities above it are removed and MySeat is
			// brought to the front instead of a second copy being created.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) { 
			if(mProgress!=null) mProgress.dismiss(); 
			switch(msg.what) { 
			case 1:
				// nothing handles this message; it fails on a null reference
				throw new NullPointerException();
			} 
		}
	};

	@Override
	@Deprecated
	public final Dialog onCreateDialog(int id) { 

		AlertDialog dialog = null; 

		LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
		TextView tv = (TextView)layout.findViewById(R.id.contentTv);

		switch(id) { 
		case 0: 
			tv.setText(message);
			dialog = new AlertDialog.Builder(this)
			.setPositiveButton("예", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int whichButton) 
				{ 
					// The cancel request is sent only for room types "2" and "4". For others,
					// "yes" just closes the dialog.
					if(roomType.equals("2") || roomType.equals("4"))
					{
						// This progress dialog is dismissed in cancelHandler once the request
						// returns.
						mProgress = ProgressDialog.show(MySeatHistory
								.this, "", "예약 취소 중입니다. 잠시만 기다려 주십시요.", true, true);
						
						new CancelReserveTask().execute(new String[0]);
					}
					dialog.dismiss(); 
					removeDialog(0);
				} 
			}) 
			.setNegativeButton("아니요", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int whichButton) 
				{ 
					dialog.dismiss();
					removeDialog(0);
				} 
			}).create();
			dialog.setView(layout); 
			dialog.show();
			break; 

		case 1: 
			tv.setText(message);
			dialog = new AlertDialog.Builder(this)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// The scroll position is saved before LoadAll replaces the adapter, and
					// resultHandler restores it.
					listState = seatList.onSaveInstanceState();
					LoadAll();
					dialog.dismiss(); 
					removeDialog(1);
				} 
			}) 
			.create();


			dialog.setView(layout); 
			dialog.show();


			break; 

		case 2: 

			dialog = new AlertDialog.Builder(this).setTitle("그룹스터디실 예약/사용자")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int whichButton) 
				{ 
					listState = seatList.onSaveInstanceState();
					LoadAll();
					dialog.dismiss(); 
					removeDialog(2);
				} 
			}) 
			.create();

			dialog.setView(layout); 
			dialog.show();
			break; 
		} 
		// Closing a dialog with Back drops it too, so the next showDialog builds it with the
		// current message.
		if (dialog != null) dialog.setOnDismissListener(d -> removeDialog(id));
		return dialog; 
	} 

	/**
	 * Like resultHandler, it handles its messages on the main thread, so it can show dialogs after
	 * the background request.
	 */
	public final Handler cancelHandler = new CancelHandler();

	@SuppressLint("HandlerLeak")
	private final class CancelHandler extends Handler {
		public final void handleMessage(Message msg) 
		{
			if(mProgress!=null) 
			{ 
				mProgress.dismiss();
			}

			// mCancleResult is assigned in the background task before this message is posted from
			// onPostExecute. It is null when the request or its reply failed.
			if(mCancleResult == null)
			{
				AppUtil.showNetworkError(context);
				return;
			}
			// Dialog 1 reads message when it is built, so message is set before showDialog.
			message = mCancleResult.message;
			showDialog(1);
			Log.i("test", "mCancleResult : " + mCancleResult.message);
		}
	};

	public final class CancelReserveTask extends AsyncTask{
		@Override
		public final Object doInBackground(Object... arg0) 
		{
			// Runs on the background thread. The result is kept in mCancleResult for cancelHandler
			// and is also returned.
			ExtendedLoginResult loginResult = new RemoteTask(realId, reserveKey).cancelStudyRoom();
			mCancleResult = loginResult;

			return loginResult;
		}

		@Override
		public final void onPostExecute(Object result) 
		{
			try 
			{
				// onPostExecute runs on the main thread, so mCancleResult is already set when the
				// message is handled.
				cancelHandler.sendEmptyMessage(0); 
			} 
			catch(IllegalStateException e) 
			{
				e.printStackTrace();
			}
		}		
	}
}
