/*
 * Lists rooms with their seat counts and lets the user open a room's seat map. Each time the
 * screen resumes with a network connection, onResume shows a progress dialog and starts
 * LoadRoomsTask. The task posts a form request, parses the XML reply into CourseItem rows and
 * stores them in roomList. onPostExecute then posts message 0 to RoomListHandler, which closes the
 * progress dialog and either shows the network error when roomList is null or binds the rows to
 * the list view. Tapping a row starts SeatMap with that room's number and name, and the header
 * buttons close the screen or jump to MySeat.
 */
package jalvidor.slpck.kwangwoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.core.view.WindowCompat;
import app.messaging.AppComponent;

import app.adapter.CourseListAdapter;

import jalvidor.model.CourseItem;

import util.AppUtil;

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

import androidx.core.view.ViewCompat;

public class Roomlist extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Resolves to 0, since Activity.RESULT_FIRST_USER is 1; it is the showDialog id of the
	 * free-seat notice, kept apart from id 1 in onCreateDialog.
	 */
	public final static int FREE_SEAT_NOTICE_DIALOG = Activity.RESULT_FIRST_USER - 1;

	/**
	 * Set to this in onCreate so the handler, task and listeners can pass the activity as a
	 * Context.
	 */
	public Roomlist activity;

	/**
	 * Room number of the last tapped row, copied into the ROOM_NO extra for SeatMap.
	 */
	public String selectedRoomNo = null;
	
	/**
	 * Progress dialog shown while rooms load; closed by the handler or by Back, and closed before
	 * onResume replaces it.
	 */
	public ProgressDialog progDailog;
	
	/**
	 * Null marks a failed load: onResume sets an empty list, and LoadRoomsTask overwrites it with
	 * the parsed rows or with null after any caught exception.
	 */
	public ArrayList<CourseItem> roomList;
	public ListView roomListView = null;
	
	public ImageView backButton, seatButton;
	
	@SuppressLint("HandlerLeak")
	public final RoomListHandler queryHandler = new RoomListHandler();
	/**
	 * Receives the load task's completion message on the main thread. It always closes the
	 * progress dialog first. A null roomList shows the network error, message 0 binds the rows,
	 * and any other code does nothing.
	 */
	public final class RoomListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if( progDailog != null) {
				progDailog.dismiss();
			}
			if(roomList == null) {
				AppUtil.showNetworkError(activity);
				return;
			}
			else if (msg.what == 0) {
				// Adapts roomList. onItemClick takes the tapped item from the adapter, so rows and
				// clicks stay aligned.
				CourseListAdapter roomListAdapter = new CourseListAdapter(activity, roomList, "1");
				roomListView.setAdapter(roomListAdapter);
				return;
			}
			else {
				return;
			}
		}
	}
	
	/**
	 * Fetches the room status list off the main thread. The reply is read as XML in which each
	 * item element holds one room: child tags fill the CourseItem being built, and the item's end
	 * tag appends it to the list and starts a fresh one.
	 */
	public final class LoadRoomsTask extends AsyncTask<String, Void, ArrayList<CourseItem>> {
		protected ArrayList<CourseItem> doInBackground(String... selectCampus) {
			CourseItem room = new CourseItem();
			String tempUrl = "MA/xml_seat_status_list.php";
			StringBuffer sb = new StringBuffer();
			// The only form field sent, giving the body lib_gb=L.
			sb.append("lib_gb="+'L');
			Log.i("MIN", "sb : " + sb);
			ArrayList<CourseItem> list = new ArrayList<CourseItem>();
			try{
				URL url;
				Log.i("MIN","tempUrl : " +tempUrl);
				url = new URL("https://seat.campus.example/mobile/" + tempUrl);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection() ;
				conn.setDefaultUseCaches(false); 
				conn.setDoInput(true);
				conn.setDoOutput(true);           
				conn.setConnectTimeout(5000); // 5초안에 응답이 없으면 예외처리
				conn.setReadTimeout(5000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");// 폼형식임을 알려줌
				
				 
				// The body is written as UTF-8 and flushed before the reply is read, so the whole
				// POST body is out when the response is requested.
				PrintWriter outStream = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
				outStream.write(sb.toString() );                  
				outStream.flush();
				conn.getInputStream();
				
				
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
				StringBuilder response = new StringBuilder();
				// Reading stops at end of stream. Lines are joined without separators, which the
				// XML parser tolerates.
				while (true) {
					String line = rd.readLine();
					if (line == null)
						break;
					response.append(line);
				}
				rd.close();
				conn.disconnect();
				
				String result_string = response.toString();
				Log.i("MIN", "resultString : " + result_string);
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				parserCreator.setNamespaceAware(true);   
				XmlPullParser parser = parserCreator.newPullParser();  
				parser.setInput(new StringReader(result_string));  
				int parserEvent = parser.getEventType();        
				while (parserEvent != XmlPullParser.END_DOCUMENT){           
					switch (parserEvent) {             
					case XmlPullParser.START_TAG:               
						String tag = parser.getName();
						// room_gb, room_e_name and await_cnt are read with nextText only to step
						// past their text, and their values are dropped; unlisted tags such as
						// item fall through to break.
						if(tag.compareTo("room_gb") == 0){ 
							parser.nextText();               	
						}
						else if(tag.compareTo("room_no") == 0){  
							room.roomNo=parser.nextText();                	
						} 
						else if(tag.compareTo("room_name") == 0){
							room.roomName=parser.nextText();                  	
						} 
						else if(tag.compareTo("room_e_name") == 0){
							parser.nextText();                  	
						} 
						else if(tag.compareTo("total_seat") == 0){
							room.totalSeat=parser.nextText();
						}
						else if(tag.compareTo("use_seat") == 0){
							room.useSeat=parser.nextText();
						}
						else if(tag.compareTo("remain_seat") == 0){
							room.remainSeat=parser.nextText();
						}
						else if(tag.compareTo("use_rate") == 0){
							room.useRate=parser.nextText();
						}
						else if(tag.compareTo("await_cnt") == 0){ 
							parser.nextText();
						}
						else if(tag.compareTo("time_start") == 0){
							room.timeStart=parser.nextText();
						}
						else if(tag.compareTo("time_end") == 0){
							room.timeEnd=parser.nextText();
						}
						else if(tag.compareTo("chk_holiday") == 0){
							room.chkHoliday=parser.nextText();
						}
						else if(tag.compareTo("holiday_msg") == 0){
							room.holidayMsg=parser.nextText();
						}
						break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						String name = parser.getName();
						// Only the end of an item commits a room. For example,
						// <item><room_no>3</room_no><room_name>A</room_name></item> yields one
						// CourseItem with roomNo 3 and roomName A; fields read after the last item
						// end are never added.
						if(name.compareTo("item") == 0) {   
							list.add(room); 
							room = new CourseItem();
						}
						break;
					} 
					// nextText leaves the parser on the field's own end tag, so this call moves
					// past it and the END_TAG branch only sees end tags of unlisted elements.
					parserEvent = parser.next();
				}
			}
			catch (MalformedURLException e) {
				Log.e("bok","MalformedURLException = " + e);
				list= null;
			} catch (XmlPullParserException e) {
				Log.e("bok","XmlPullParserException = " + e);
				list= null;
			} catch (SocketTimeoutException e) { /* 소켓 접속 오류 */
				Log.i("MIN","3");
				list= null;
			} catch (IOException e) {
				Log.e("bok","IOException = " + e);
				list= null;
			}
			// Published in roomList because the handler reads the field, not the task's result, to
			// tell rows from the null failure mark.
			roomList = list;
			
			return list;
		}
		
		/**
		 * Runs on the main thread after doInBackground and only posts message 0, leaving all
		 * display work to queryHandler.
		 */
		protected void onPostExecute(ArrayList<CourseItem> result)
		{
			try {
				queryHandler.sendEmptyMessage(0);
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomlist);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API30부터 edgetoedge구현
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new AppComponent(4));
		
		getIntent();
		activity = this;
		
		getSharedPreferences("preferences", MODE_PRIVATE);

		roomListView = (ListView)findViewById(R.id.list_campus_view);
		roomListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		roomListView.setOnItemClickListener(this);
		roomListView.setDivider(null);
		
		backButton = (ImageView) findViewById(R.id.roomlist_back_btn);
		seatButton = (ImageView) findViewById(R.id.roomlist_myseat_btn);
		
		backButton.setOnClickListener(this);
		seatButton.setOnClickListener(this);
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		// Offline, nothing is loaded and the list keeps whatever adapter it already had.
		if(AppUtil.isNetworkAvailable(this)) {
			// Closes a dialog left from an earlier resume before the field is replaced, so it
			// cannot stay on screen unreferenced.
			if( progDailog != null) progDailog.dismiss();
			progDailog = ProgressDialog.show(this,"", getString(R.string.loading_msg),true,true);
			// Reset to a non-null empty list before the task starts, so the handler's null check
			// trips only when the task itself stores null.
			roomList = new ArrayList<CourseItem>();
			new LoadRoomsTask().execute("1");
		}
	}
	
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Taps are ignored while the network is down.
		if(AppUtil.isNetworkAvailable(this)) {
			
			// Position indexes the list the shown adapter holds. roomList is replaced on each
			// reload while the old rows stay on screen.
			selectedRoomNo = ((CourseItem) adapterView.getItemAtPosition(position)).roomNo;
			Log.i("SH", "room_no : " + selectedRoomNo);
			
		    Intent intent = new Intent(activity, SeatMap.class);
		    // If a SeatMap is already in this task, the activities above it are closed rather than
		    // a second copy being stacked on top.
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    // SeatMap builds its page address from ROOM_NO and ROOM_GB; from this screen ROOM_GB
		    // is always 1.
		    intent.putExtra("ROOM_TYPE", "BASIC");
		    intent.putExtra("ROOM_NO", selectedRoomNo);
		    intent.putExtra("ROOM_GB", "1");
		    intent.putExtra("ROOM_NAME", ((CourseItem) adapterView.getItemAtPosition(position)).roomName);
		    startActivity(intent);
		}
	}
	
	@Override
	public final Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		LayoutInflater factory = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myDialog = factory.inflate(R.layout.activity_center_dialog, (ViewGroup)findViewById(R.id.center_dialog_root));
		TextView msg = (TextView)myDialog.findViewById(R.id.msg_text);

		String confirm = getString(R.string.OK);

		switch(id) {
		case FREE_SEAT_NOTICE_DIALOG:
			msg.setText("3열람실은 자유석으로 \n이용하시기 바랍니다.\n이용시간 : 월요일 ~ 금요일(휴일제외), \n06시 ~ 24시");
			dialog = new AlertDialog.Builder(activity)
			.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					removeDialog(FREE_SEAT_NOTICE_DIALOG);
				}
			})
			.create();
			dialog.setView(myDialog);
			dialog.show();
			break;
		case 1:
			Log.i("SH", "msg : " + null);
			msg.setText(null);
			dialog = new AlertDialog.Builder(activity)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						removeDialog(1);
					}
				})
				.create();
			dialog.setView(myDialog);
			dialog.show();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, and the progress dialog is closed before finish so it does not
		// outlive the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if( progDailog != null) {
				progDailog.dismiss();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.roomlist_back_btn:
			finish();
			break;
		case R.id.roomlist_myseat_btn:
			// MySeat is opened and this screen then finishes, so Back from MySeat does not return
			// to the room list.
			Intent buttonIntent = new Intent(this, MySeat.class);
			buttonIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 		startActivity(buttonIntent);
	 		finish();
	 		break;
		}
	}
}
