/*
 * Shows one room's seat map as a web page and reserves the seat the user picks there. onCreate
 * loads the page for the room number and room group passed in the intent and exposes SeatBridge to
 * its script. When the page calls setSeat, the chosen seat is stored in fields and a confirm
 * dialog opens. Confirming starts SubmitSeatTask, which posts the user id, room and seat, parses
 * result_code and result_msg, and leaves the outcome in submitResult. SubmitHandler then shows the
 * reply in dialog 2 on code 0, which moves on to MySeat, or in dialog 1 otherwise, which reloads
 * the map.
 */
package jalvidor.slpck.kwangwoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.view.WindowCompat;
import app.messaging.AppComponent;

import jalvidor.model.LoginResult;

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
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import androidx.core.view.ViewCompat;

public class SeatMap extends Activity implements View.OnClickListener {
	/**
	 * Resolves to 0 because Activity.RESULT_FIRST_USER is 1; ids 1 and 2 in onCreateDialog are the
	 * failure and success message dialogs.
	 */
	public static final int CONFIRM_SEAT_DIALOG = Activity.RESULT_FIRST_USER - 1;
	
	public ProgressDialog progDailog;
	public SeatMap activity = null;
	public Parcelable scrollHere;

	/**
	 * User id sent as real_id: the REAL_ID preference, replaced by TEMP_ID when that is set and
	 * non-empty.
	 */
	public String realId = null;
	/**
	 * Text for dialogs 1 and 2, set by the handler from the server reply or by the bridge before
	 * it shows dialog 1.
	 */
	public String message = "";

	/**
	 * Null after a failed submission; the handler reads this field, not the task's return value.
	 */
	public LoginResult submitResult = null;
	
	/**
	 * roomNo and roomGb come from the intent and only build the page address. seatRoomNo and
	 * seatNo come from the page through setSeat and are what gets submitted.
	 */
	public String roomNo, seatRoomNo, seatNo, roomGb = null;
	public String seatName;
	
	public SharedPreferences prefs = null;

	public WebView webView;
	
	@SuppressLint("HandlerLeak")
	public final SubmitHandler submitHandler = new SubmitHandler();
	/**
	 * Runs on the main thread after each submission. It closes the progress dialog and reports a
	 * null result as a network error. Otherwise it copies the reply message so the dialog it opens
	 * can show it: code 0 opens dialog 2, anything else dialog 1.
	 */
	public final class SubmitHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if( progDailog != null) {
				progDailog.dismiss();
			}

			if(submitResult == null) {
				AppUtil.showNetworkError(activity);
				return;
			}
			
			message = submitResult.message;
			
			if (submitResult.resultCode.equals("0")) {
				showDialog(2);
			}
			else {
				showDialog(1);
			}
		}
	}
	
	
	public final class SubmitSeatTask extends AsyncTask<String, Void, LoginResult> {
		/**
		 * Posts the stored id, room and seat as a form and reads the reply into a LoginResult. For
		 * example, realId s1, seatRoomNo 3 and seatNo 12 give the body
		 * real_id=s1&room_no=3&seat_no=12.
		 */
		protected LoginResult doInBackground(String... params ) {
			
			StringBuffer sb = new StringBuffer();
			sb.append("real_id="+formValue(realId));
	        sb.append("&room_no="+formValue(seatRoomNo));
	        sb.append("&seat_no="+formValue(seatNo));
	        Log.i("MyTag", "sb:"+sb);
	        
			LoginResult loginResult = new LoginResult();
			BufferedReader rd = null;
			PrintWriter outStream = null;
			
			try {
				URL url;
				url = new URL("https://seat.campus.example/mobile/MA/setSeat.php");
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            conn.setDefaultUseCaches(false); 
	            conn.setDoInput(true);
	            conn.setDoOutput(true);           
	            conn.setConnectTimeout(5000); /*5초안에 응답이 없으면 예외처리*/
	            conn.setReadTimeout(5000);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); /*폼형식임을 알려줌*/
	            outStream = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
	            outStream.write(sb.toString());                  
	            outStream.flush();
	
	            rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
	
	            StringBuilder response = new StringBuilder();
	            while (true) {
	               String line = rd.readLine();
	               if (line == null)
	                  break;
	               response.append(line);
	            }
	            rd.close();
	            conn.disconnect();
	            
	            String result_string = response.toString();
	            Log.i("MyTag", "result_string:"+result_string);
	
	            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
	            parserCreator.setNamespaceAware(true);   
	            XmlPullParser parser = parserCreator.newPullParser();
	
	            parser.setInput(new StringReader(result_string));  
	
	            int parserEvent = parser.getEventType();        
	            while (parserEvent != XmlPullParser.END_DOCUMENT){           
	               switch (parserEvent) {             
	               case XmlPullParser.START_TAG:               
	                  String tag = parser.getName();
	                  // Only result_code and result_msg are kept and other tags are skipped; a
	                  // reply missing one leaves that field as the new LoginResult had it.
	                  if(tag.compareTo("result_code") == 0){ 
	                     loginResult.resultCode=parser.nextText();                  
	                  } else if(tag.compareTo("result_msg") == 0){
	                     loginResult.message=parser.nextText();                  	
	                  } 
	                  break;
	               case XmlPullParser.END_TAG:
	                  parser.getName();
	                  break;
	               }     
	               parserEvent = parser.next();
	            }
			}
			
	         catch (MalformedURLException e) {
	            // Every caught failure replaces the result with null, which SubmitHandler shows as
	            // a network error instead of a server message.
	            loginResult = null;
	         } catch (XmlPullParserException e) {
	        	 loginResult = null;
	         } catch (SocketTimeoutException e) { /*소켓 접속 오류*/
	        	 loginResult = null;
	         } catch (IOException e) {
	        	 loginResult = null;
	         } finally{
	            // Closing in finally releases the writer and reader when an exception skips the
	            // normal close.
	            if (outStream != null) {
	            	outStream.close();
	            }
	            try{
	            	if (rd != null) {
	            		rd.close();
	            	}
	            } catch (IOException e1) {
	                System.out.println("예외 발생");
	            }          
	         }
			// Stored before returning so the handler, posted from onPostExecute, finds it.
			submitResult = loginResult;
			return loginResult;		
		}
		protected void onPostExecute(LoginResult result)
		{
			try {
				submitHandler.sendEmptyMessage(0);
			} catch (IllegalStateException e) {
				System.out.println("예외 발생");
			}
		}
	}

	/**
	 * Exposed to the seat-map page's script under the name "mobile". Its methods run on the
	 * WebView's bridge thread, so the dialogs are shown on the main thread.
	 */
	public final class SeatBridge {
        
        /**
         * The page passes the seat's display name, its room number and its seat number. The fields
         * are set before the dialog is requested because onCreateDialog reads seatName and seatNo
         * while building it.
         */
        @JavascriptInterface
        public void setSeat(String name, String room, String number) {
            seatName = name;
            seatRoomNo = room;
            seatNo = number;
            Log.i("MIN", "setSeat| param1, param2, param3:" + seatName +"," + seatRoomNo + "," + seatNo);
            
            runOnUiThread(() -> showDialog(CONFIRM_SEAT_DIALOG));
        }
        
        @JavascriptInterface
        public void setSeatFail() {
        	// Reports the page's failure with a fixed string resource in dialog 1, whose OK
        	// reloads the map.
        	message = getString(R.string.get_response_fail_msg);
        	runOnUiThread(() -> showDialog(1));
        }
        
        @JavascriptInterface
		public void setSeatLearn(String text) {
        	// Shows the page-supplied text unchanged in dialog 1.
        	message = text;
        	runOnUiThread(() -> showDialog(1));
        }
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seatmap);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API30부터 edgetoedge구현
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new AppComponent(5));
		
		activity = this;
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);

		// Both preferences default to an empty string when unset, and a non-empty TEMP_ID takes
		// precedence over REAL_ID.
		realId = prefs.getString("REAL_ID", "");
		String tempId = prefs.getString("TEMP_ID", "");
		if(tempId != null && !tempId.equals("")) {
			realId = tempId;
		}

		// The starting intent must carry extras, since getExtras returns null otherwise and these
		// calls would throw. Roomlist supplies ROOM_NO, ROOM_GB, ROOM_TYPE and ROOM_NAME but no
		// SCROLLY, so scrollHere is null when started from there.
		roomNo = getIntent().getExtras().getString("ROOM_NO");
		roomGb = getIntent().getExtras().getString("ROOM_GB");
		getIntent().getExtras().getString("ROOM_TYPE");
				
		scrollHere = getIntent().getExtras().getParcelable("SCROLLY");
		
		ImageView button = (ImageView) findViewById(R.id.seatmap_back_btn);
		button.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.seatmap_webview);
		// Clearing cache, history and form data, together with LOAD_NO_CACHE below, makes each
		// load and reload fetch the seat states from the network.
		webView.clearCache(true); 
		webView.clearHistory(); 
		webView.clearFormData();
		webView.clearView();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// The smallest initial scale, with overview mode and wide viewport, starts the page zoomed
		// out to its full width; built-in zoom lets the user enlarge it.
		webView.setInitialScale(1);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// The page's script reaches SeatBridge as window.mobile, which only works because
		// JavaScript is enabled above.
		webView.addJavascriptInterface(new SeatBridge(), "mobile");

		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		
		// Both values go through formValue, so a null extra is sent as the text null and spaces
		// become +.
		webView.loadUrl("https://seat.campus.example/mobile/PA/xml_seat_map.php?param_room_no=" + formValue(roomNo) + "&val=mobile&room_gb=" + formValue(roomGb));
		Log.i("MyTag", "URL: https://seat.campus.example/mobile/PA/xml_seat_map.php?param_room_no=" + roomNo + "&val=mobile&room_gb=" + roomGb);
    }

	@Override
	public final Dialog onCreateDialog(int id)
	{
		String seatNoText = getString(R.string.seatNo) + " ";
		String seatNoSuffix = getString(R.string.seatNoSuffix);
		String confirm = getString(R.string.confirm);
		String cancel = getString(R.string.cancel);
		String ok = getString(R.string.OK);
		Dialog dialog = null;
		switch(id) {
			case CONFIRM_SEAT_DIALOG:
				dialog = new AlertDialog.Builder(this)
					.setMessage(seatName + seatNoText + seatNo + seatNoSuffix)
					.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The progress dialog opens before the task starts so the handler has one
						// to close when the reply arrives.
						progDailog = ProgressDialog.show(activity,"", getString(R.string.submitting_msg),true,true);
						new SubmitSeatTask().execute();
						dialog.dismiss();
						removeDialog(CONFIRM_SEAT_DIALOG);
					}
				})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						removeDialog(CONFIRM_SEAT_DIALOG);
					}
				})
				.create();
				break;
			case 1:
				dialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reloading after a failure refreshes the map so it shows the current seat
						// states.
						webView.reload();
						dialog.dismiss();
						removeDialog(1);
					}
				})
				.create();
				break;
			case 2: 
				dialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						webView.reload();
						dialog.dismiss();
						removeDialog(2);

						// On success the user is taken to MySeat with Status SetSeat and this
						// screen finishes, so Back does not return to the map.
						Intent buttonIntent = new Intent(activity, MySeat.class);
						buttonIntent.putExtra("Status", "SetSeat");
						buttonIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(buttonIntent);
						activity.finish();
					}
				})
				.create();
				break;
		}
		// Closing a dialog with Back drops it too, so the next showDialog builds it with the
		// current seat or message.
		if (dialog != null) dialog.setOnDismissListener(d -> removeDialog(id));
		return dialog;
	}

	
	@Override
	public void onClick(View v) {
		if( progDailog != null) {
			progDailog.dismiss();
		}
		finish();
	}

	/**
	 * Form-encodes a value as UTF-8 for both the POST body and the page address. String.valueOf
	 * turns null into the text null, and a value such as A 1&2 becomes A+1%262. If the encoding is
	 * refused, the raw text is returned.
	 */
	private static String formValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
