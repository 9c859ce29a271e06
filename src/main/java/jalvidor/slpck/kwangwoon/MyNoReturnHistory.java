/*
 * Shows the current user's unreturned seat reservations, fetched from a server each time the
 * screen resumes with a network connection. loadReservations opens a progress dialog, resets the
 * shared reservations list and starts ReservationFetchTask. That task POSTs the user id, parses
 * the XML reply into SeatItem objects and stores the list (or null on failure) in the reservations
 * field. Its onPostExecute sends MSG_LOAD_DONE to messageHandler, which closes the dialog on the
 * main thread and shows a network error, a server message or the list. Confirmation dialogs from
 * onCreateDialog can start a fresh load, keeping the scroll position through listState.
 */
package jalvidor.slpck.kwangwoon;

import app.messaging.AppComponent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SeatInfoAdapter;

import androidx.core.view.WindowCompat;

import jalvidor.model.SeatItem;

import util.AppUtil;

import java.io.BufferedReader;
import java.io.IOException;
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

/**
 * Clicks on the back and close images are handled by this activity itself through onClick.
 */
public class MyNoReturnHistory extends Activity implements View.OnClickListener {
	
	/**
	 * The `what` value messageHandler treats as a finished fetch; it also handles `what` 1, which
	 * opens dialog 2.
	 */
	public static final int MSG_LOAD_DONE = 0;

	/**
	 * Self reference set in onCreate and used as the Context by the fetch task, the handler and
	 * dialog 0; it stays null before onCreate runs.
	 */
	public MyNoReturnHistory activity = null;
	/**
	 * Id posted to the server. A non-empty TEMP_ID overrides REAL_ID, so REAL_ID "a" with TEMP_ID
	 * "b" gives "b". An empty TEMP_ID keeps "a", and with neither stored the body becomes
	 * "real_id=".
	 */
	public String 	realId = null;
	
	public ProgressDialog 				progressDialog;
	/**
	 * Shared between threads: the background task assigns it and the handler reads it. Null means
	 * the fetch failed, and an empty list means no items were parsed or a load is still in
	 * progress.
	 */
	public ArrayList<SeatItem> 		reservations;
	
	public ListView			listView 		= null;
	/**
	 * Scroll state saved by dialogs 1 and 2 just before a reload and restored once the new adapter
	 * is set; it is never cleared, so later loads restore it as well.
	 */
	public Parcelable 			listState		= null;
	
	public TextView			emptyMessageView;
	public ImageView			backButton, closeButton;
	
	public SharedPreferences 	prefs 			= null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mynoreturn_history);
		
		// On Android 11 and above the window content is laid out behind the system bars, and the
		// header gets a window-insets listener.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		}
		
		ViewCompat.setOnApplyWindowInsetsListener( findViewById(R.id.headerLayout), new AppComponent(29) );
		
		this.activity = this;
		this.prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		realId = prefs.getString("REAL_ID", "");
		String tempId = prefs.getString("TEMP_ID", "");
		if( tempId != null && !tempId.equals("")) {
			realId = tempId;
		}	
		
		listView 			= (ListView)findViewById(R.id.listStoreInfo);
		// Drawing of the list is forced onto a software layer instead of hardware acceleration.
		listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		listView.setDivider(null);
		emptyMessageView 	= (TextView)findViewById(R.id.emptyMessageView);
		backButton 			= (ImageView)findViewById(R.id.btn_back);
		closeButton 		= (ImageView)findViewById(R.id.btn_close);
		
		backButton.setOnClickListener( this );
		closeButton.setOnClickListener( this );
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The check runs on every resume, so returning to the screen reloads the data. Without a
		// network, no load starts and the views keep whatever they last showed.
		if( AppUtil.isNetworkAvailable(this)) {
			loadReservations();
		}
	}

	/**
	 * Back dismisses any loading dialog before closing, and is consumed here. Other keys go to the
	 * base handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch( keyCode ) {
			case KeyEvent.KEYCODE_BACK : {
				if( progressDialog != null ) {
					progressDialog.dismiss();
				}
				finish();
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	public void loadReservations() {
		// The dialog is indeterminate and can be cancelled by the user. Cancelling does not stop
		// the fetch. One still shown from an earlier load is closed before it is replaced.
		if( progressDialog != null ) progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this, "", getString(R.string.message_loading), true, true);
		reservations = new ArrayList<SeatItem>();
		new ReservationFetchTask().execute();
	}
	/**
	 * Back also closes a loading dialog before finishing, while close finishes without touching
	 * it.
	 */
	public void onClick(View v) {
		
		switch( v.getId() ) {
			case R.id.btn_back : {
				if( progressDialog != null )
					progressDialog.dismiss();
				finish();
				break;
			}
			case R.id.btn_close : {
				finish();
				break;
			}
		}
	}
	
	/**
	 * Builds the dialogs for the legacy showDialog ids 0 to 3 on the shared ok/cancel layout,
	 * shows them here and returns them. Each button calls removeDialog with its id, so the next
	 * showDialog builds the dialog again. An unknown id returns null.
	 */
	public Dialog onCreateDialog( int id ) {
		
		AlertDialog dialog = null;
		
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_ok_cancel, (ViewGroup)findViewById(R.id.dialog_ok_cancel_layout_root));
		
		TextView message = (TextView)layout.findViewById(R.id.message);
		
		switch( id ) {
			case 0 : {
				// The layout's message text is cleared for ids 0, 1 and 3. Id 2 leaves the text
				// the layout already has and sets a title instead.
				message.setText(null);
				dialog = new AlertDialog.Builder(activity)
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							removeDialog(0);
						}
					})
					.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							removeDialog(0);
						}
					})
				.create();
				dialog.setView(layout);
				dialog.show();
				break;
			}
			
			case 1:
				message.setText(null);
				dialog = new AlertDialog.Builder(this)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The scroll position is captured before loadReservations replaces the
							// adapter, so the handler can bring the user back to the same row.
							listState = listView.onSaveInstanceState();
							loadReservations();
							dialog.dismiss();
							removeDialog(1);
						}
					})
				.create();
				dialog.setView(layout);
				dialog.show();
				
				break;
				
			case 2:				
				dialog = new AlertDialog.Builder(this)
					.setTitle("그룹스터디실 예약/사용자")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listState = listView.onSaveInstanceState();
							loadReservations();
							dialog.dismiss();
							removeDialog(2);
						}
					})
				.create();
				dialog.setView(layout);
				dialog.show();
				break;
				
			case 3:
				message.setText(null);
				dialog = new AlertDialog.Builder(this)
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							removeDialog(3);
						}
					})
					.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							removeDialog(3);
						}
					})
				.create();
				dialog.setView(layout);
				dialog.show();
				break;
		}
		
		return dialog;
	}


	// 예약 정보 가져오기
	public final class ReservationFetchTask extends AsyncTask<String, Void, ArrayList<SeatItem>>{
		
		protected ArrayList<SeatItem> doInBackground(String...params ) {
			
			URL url = null;
			HttpURLConnection urlConnection = null;
			String resultString = null;
			// The body is a single form field, for example realId "abc" gives "real_id=abc",
			// written as UTF-8 below.
			String postData = "real_id=" + realId;
			
		
			Log.i("StoreInfo", "sb : " + postData);
			
			// One SeatItem collects the fields of the current element until its closing item tag
			// adds it and a new one is started.
			SeatItem item = new SeatItem();
			ArrayList<SeatItem> items = new ArrayList<SeatItem>();
			
			try {
				
				url = new URL("https://mobileid.kw.ac.kr/mobile/MA/Xml_mySeat_noreturn.php");
				
				Log.i("StoreInfo", "url: " + url );
				
				//-------------------------------------
				//  URL연결은 입출력에 사용 된다
				//-------------------------------------
				urlConnection = (HttpURLConnection) url.openConnection();
				
				//-------------------------------------
				//   캐쉬 설정
				//-------------------------------------
				urlConnection.setDefaultUseCaches(false);
				
				//-------------------------------------
				//  입력 스트림 설정
				//-------------------------------------
				urlConnection.setDoInput(true);
				
				//-------------------------------------
				// 출력 스트림 설정
				//-------------------------------------
				urlConnection.setDoOutput(true);
				
				//-------------------------------------
				//  타임아웃 설정
				//-------------------------------------
				urlConnection.setConnectTimeout(5000);
				// The connect and read limits are 5000 ms each. Exceeding either throws
				// SocketTimeoutException, which is caught below and turns the result into null.
				urlConnection.setReadTimeout(5000);
				
				//-------------------------------------
				//  메소드 설정 : POST
				//-------------------------------------
				urlConnection.setRequestMethod("POST");
				
				//-------------------------------------
				//  setRequestProperty
				//-------------------------------------
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				
				//-------------------------------------
				//  POST 데이터(parameter) OutputStream 으로 넣어줌
				//-------------------------------------
				OutputStream oos = urlConnection.getOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(oos, "utf-8");
				PrintWriter printwriter = new PrintWriter(writer);
				// flush pushes the body into the connection. The request is sent when the response
				// stream is first requested on the next lines.
				printwriter.write(postData);
				printwriter.flush();
				
				urlConnection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader( urlConnection.getInputStream(), "utf-8" ));
				
				String line;
				StringBuilder sb = new StringBuilder();
				
				// readLine strips line breaks, so the reply becomes one continuous string. That is
				// fine for the XML parser, which only needs the tags.
				while( (line = br.readLine()) != null ) {
					sb.append(line);
				}
				
				resultString = sb.toString();
				
				Log.i( "StoreInfo", "resultString : " + resultString);
				
				// The full body is already in memory, so the connection is released before parsing
				// begins.
				urlConnection.disconnect();
				   
				/**
				 * seat_info -> 좌석번호
				 * reserve_id -> 예약자
				 * room_name -> 스터디룸
				 * use_time -> 예약시간
				 * result_code -> 결과코드
				 * result_msg -> 결과메세지
				 */
				boolean done = false;
				int eventType;
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput( new StringReader( resultString ) );
				
				eventType = xpp.getEventType();
				
				while( !done ) {
					
					switch( eventType ) {
					
						case XmlPullParser.START_DOCUMENT :
							break;
							
						case XmlPullParser.START_TAG :
							
							// nextText reads the element's text and moves the parser to its end
							// tag. seat_info and seat_no both write seatInfo, so the later tag
							// wins. Tag names not listed here are ignored.
							String name = xpp.getName();
							
							if( name.compareTo("room_name") == 0 ) {
								item.setSeatRoom( xpp.nextText() );
							} else if( name.compareTo("reserve_no") == 0 ) {
								item.setSeatId( xpp.nextText() );
							} else if( name.compareTo("reserve_id") == 0 ) {
								item.setUserId( xpp.nextText() );
							} else if( name.compareTo("seat_info") == 0 ) {
								item.setSeatInfo( xpp.nextText() );
								Log.i("MIN", "setSeatInfo : " + item.getSeatInfo());
							} else if( name.compareTo("seat_no") == 0 ) {
								item.setSeatInfo( xpp.nextText() );
								Log.i("MIN", "setSeatInfo : " + item.getSeatInfo());
							} else if( name.compareTo("use_time") == 0 ) {
								item.setReserveTime( xpp.nextText() );
							} else if( name.compareTo("seat_bigo") == 0 ) {
								item.setResultDescription( xpp.nextText() );
							} else if( name.compareTo("result_code") == 0 ) {
								item.setResultCode( xpp.nextText() );
							} else if( name.compareTo("result_msg") == 0 ) {
								item.setResultMessage( xpp.nextText() );
							}
							break;
							
						case XmlPullParser.END_TAG : 
							
							name = xpp.getName();
							
							// An item is stored only when its item end tag is reached. Fields
							// parsed after the last such tag stay in a SeatItem that is never
							// added.
							if( name.compareTo("item") == 0) {
								items.add( item );
								item = new SeatItem();
							}
							
							break;
					}
					
					// done is never set, so the loop ends only here, once the parser reports
					// END_DOCUMENT.
					if( eventType != XmlPullParser.END_DOCUMENT )
						eventType = xpp.next();
					else {
						break;
					}
				}
			
				// Written on the background thread before onPostExecute runs, so the handler sees
				// this list when MSG_LOAD_DONE arrives.
				reservations = items;
				return items;
			
			}catch ( MalformedURLException ex ) {
				Log.i("MIN", "1111");
				items = null;
			}catch( XmlPullParserException e ) {
				Log.i("MIN", "2222");
				items = null;
			}catch( SocketTimeoutException e) {
				Log.i("MIN", "3");
				items = null;
			}catch( IOException e ) {
				Log.i("MIN", "000");
				items = null;
			}
			
			reservations = items;
			return items;
		}
		
		protected void onPostExecute( ArrayList<SeatItem> items ) {
			
			try {
				
				// Results go through messageHandler rather than being applied here. An
				// IllegalStateException from sending is only logged, so the progress dialog would
				// stay open.
				activity.messageHandler.sendEmptyMessage( MSG_LOAD_DONE );
				
			} catch( IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak") 
	public final Handler messageHandler = new Handler() {
		
		public final void handleMessage( Message msg ) {
			
			// The loading dialog is closed for every message, whatever its `what` value.
			if( progressDialog != null)
				progressDialog.dismiss();
			
			switch( msg.what ) {
				case MSG_LOAD_DONE :
					
					if( reservations == null ) {
						AppUtil.showNetworkError(activity);
						return;
					}
					// A reply without items, or a newer load still running, changes nothing.
					if( reservations.isEmpty() ) {
						return;
					}
					
					// Only the first item's result code decides the screen. "0" shows the list,
					// "2" shows the server message in place of the list, and any other code, or
					// none, hides both the list and the message.
					if( !"0".equals(reservations.get(0).getResultCode())) {
						
						if( "2".equals(reservations.get(0).getResultCode())) {
							
							listView.setVisibility(View.GONE);
							
							emptyMessageView.setText( reservations.get(0).getResultMessage() );
							emptyMessageView.setVisibility( View.VISIBLE );
							
						} else {
							listView.setVisibility(View.INVISIBLE);
							emptyMessageView.setVisibility(View.GONE);
						}
						
						return;
					}
					
					emptyMessageView.setVisibility(View.GONE);
					
					// A new adapter over the current list replaces the old one on each successful
					// load, and its seatType is set to "1" before it is attached.
					SeatInfoAdapter adapter = new SeatInfoAdapter(activity, R.layout.row_mynoreturn_history, reservations);
					adapter.seatType = "1";
					listView.setAdapter(adapter);
					
					// Restoring after setAdapter puts back the position saved by a
					// dialog-triggered reload instead of starting again at the top.
					if( listState != null ) {
						listView.onRestoreInstanceState(listState);
					}
					
					break;
					
				// `what` 1 opens dialog 2, whose OK button starts another load.
				case 1:
					showDialog(2);
					break;
			}
		}
	};
}
