/*
 * Shows the list of reading rooms fetched from a server and opens the seat map for a tapped room.
 * On every resume with network available, it shows a progress dialog and starts RoomListTask. That
 * task POSTs an empty body, reads the whole XML reply into one string and turns each item element
 * into a CourseItem. The task stores the list in the shared rooms field and sends message 0 to
 * handler. On the UI thread, handler dismisses the dialog and either reports a network error, when
 * rooms is null, or binds the list through CourseListAdapter.
 */
package jalvidor.slpck.kwangwoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import java.io.InputStream;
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

/***************************************
 *  열람실 목록 출력 
 ***************************************/
public class StudyRoomlist extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Created in onResume only when the network is available, so it can still be null when handler
     * or the back key reach it; both check for null before dismissing.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds this Activity so the anonymous dialog listeners and the handler can pass it as a
     * Context.
     */
    public StudyRoomlist activity;
    public ImageView backButton = null, homeButton = null;
    /**
     * Room number of the most recently tapped row, set in onItemClick before the map screen is
     * started.
     */
    public String roomNo = null;
    public ListView roomList = null;
    /**
     * Reset to an empty list in onResume, then overwritten by RoomListTask with its result; null
     * here means the last fetch failed, which handler turns into a network error.
     */
    public ArrayList<CourseItem> rooms;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_roomlist);
        // From API 30 the window is laid out behind the system bars, and insets are then delivered
        // to the listener set on the root view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View root = findViewById(R.id.studyroomlist);
        ViewCompat.setOnApplyWindowInsetsListener(root, new AppComponent(8));

        activity = this;

        roomList = (ListView)this.findViewById(R.id.room_list);
        roomList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        roomList.setOnItemClickListener(this);
        // Null divider removes the separator lines between rows.
        roomList.setDivider(null);

        backButton = (ImageView)this.findViewById(R.id.btn_back);
        homeButton = (ImageView)this.findViewById(R.id.btn_home);

        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Offline, neither the dialog nor the task is started, so the list keeps whatever adapter
        // an earlier resume gave it.
        if(AppUtil.isNetworkAvailable(this))
        {
            // The last two arguments make the dialog indeterminate and cancelable; cancelling it
            // does not stop the task, whose result is still bound when it finishes.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.process_load), true, true);

            rooms = new ArrayList<CourseItem>();
            RoomListTask courseListTask = new RoomListTask();
            // The "1" argument is never read by doInBackground.
            courseListTask.execute(new String[]{"1"});
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The dialog is dismissed before finish so it is not left attached to a closing window;
        // returning true for back consumes the key, while every other key goes to the default
        // handling.
        if (keyCode== KeyEvent.KEYCODE_BACK)
        {
            if (progressDialog!=null) progressDialog.dismiss();
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            // CLEAR_TOP brings an existing MySeat forward and closes the activities above it in
            // the task; this screen then finishes as well.
            case R.id.btn_home:
            {
                Intent intent = new Intent(this, MySeat.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.btn_back:
            {
                finish();
                break;
            }
        }
    }

    /**
     * Legacy dialog path: each id builds an alert around the shared layout_alert view and shows it
     * at once, as well as returning it to the framework.
     */
    @Override
    @Deprecated
    public Dialog onCreateDialog(int id)
    {
        AlertDialog dialogDetails = null;		
        AlertDialog.Builder builder = null;

        LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.layout_alert, (ViewGroup)findViewById(R.id.layout_root));


        TextView content = (TextView) dialogLayout.findViewById(R.id.content);
        String confirmLabel = getString(R.string.word_confirm);
        switch(id)
        {
            case 0:
                content.setText("3열람실은 자유석으로 \n이용하시기 바랍니다.\n이용시간 : 월요일 ~ 금요일(휴일제외), \n06시 ~ 24시");
                builder = new AlertDialog.Builder(activity).setPositiveButton(confirmLabel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        // Dropping the cached dialog makes the next request for id 0 go through
                        // onCreateDialog again instead of reusing this instance.
                        removeDialog(0);
                    }
                });
                dialogDetails = builder.create();
                dialogDetails.setView(dialogLayout);
                dialogDetails.show();

                break;

            case 1:
                String msg = null;
                Log.i("SH", "msg : " + msg);
                content.setText(msg);
                builder = new AlertDialog.Builder(activity).setPositiveButton(confirmLabel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        removeDialog(1);
                    }
                });
                dialogDetails = builder.create();
                dialogDetails.setView(dialogLayout);
                dialogDetails.show();
                break;
        }

        return dialogDetails;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps are ignored while offline.
        if(AppUtil.isNetworkAvailable(this))
        {
            // The adapter item at the tapped position is the CourseItem that RoomListTask built
            // for that row.
            roomNo = ((CourseItem) parent.getItemAtPosition(position)).roomNo; // 화면에 보이는 행
            Log.i("SH", "room_no : " + roomNo);

            // Rows whose room number is "4" do nothing when tapped; every other room opens
            // StudyRoomMap.
            if(!roomNo.equals("4")) // 4열람실은 클릭 안되도록..
            {
                Intent intent = new Intent(this, StudyRoomMap.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The map screen receives a fixed type BASIC and group "1" together with the
                // tapped room's number and name.
                intent.putExtra("ROOM_TYPE", "BASIC");
                intent.putExtra("ROOM_NO", roomNo);
                intent.putExtra("ROOM_GB", "1");
                intent.putExtra("ROOM_NAME", ((CourseItem) parent.getItemAtPosition(position)).roomName);
                startActivity(intent);
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and onPostExecute on the UI thread,
     * which only signals handler.
     */
    public final class RoomListTask extends AsyncTask 
    { 
        @Override
        public Object doInBackground(Object[] queries)
        {
            // Collects the fields of the item being parsed and is replaced by a fresh object after
            // each closing item tag.
            CourseItem temp = new CourseItem();

            Log.i("MIN", "sb : ");
            
            // This local list shadows the field and is published to the field only once parsing
            // ends or fails.
            ArrayList<CourseItem> rooms = new ArrayList<CourseItem>();
            
            try 
            { 
            	URL url = new URL("https://mobileid.kw.ac.kr/mobile/MA/xml_sroom_status_list.php");
            	
            	Log.i("MIN", "URL : " + url);
    		
        		// 웹서버 연결
        		HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
        		httpConnection.setDefaultUseCaches(false);
        		httpConnection.setDoInput(true);
        		httpConnection.setDoOutput(true);
        		// Connect and read each time out after 5000 ms; a timeout raises
        		// SocketTimeoutException, which the IOException handler below treats like any
        		// other I/O failure.
        		httpConnection.setConnectTimeout(5000);
        		httpConnection.setReadTimeout(5000);
        		httpConnection.setRequestMethod("POST");
        		httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        		
        		// With doOutput set, writing and flushing an empty body sends a POST that carries
        		// no form fields.
        		PrintWriter out = new PrintWriter(new OutputStreamWriter(httpConnection.getOutputStream(), "utf-8"));
        		out.write("");
        		out.flush();
        				
        			// Response Data Read
        		InputStream is = null;
        		is = httpConnection.getInputStream();
        		BufferedReader buffered = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(),
        		"utf-8"));
        		StringBuilder builder = new StringBuilder(); // 문자열을 담기 위해 StringBuilder를 사용한다.
        		String line = null;
        		// readLine strips line breaks, so the reply is joined into one line; for example
        		// "<a>" and "</a>" on two lines become "<a></a>".
        		while((line = buffered.readLine()) != null) // 문자열을 읽어와 StringBuilder에 저장한다.
        		{
        		builder.append(line);
        		}

        		buffered.close();
        		httpConnection.disconnect();
        		String resultString = builder.toString(); // StringBuilder에 저장된 데이터를 문자열로 변환
        				
        		Log.i("MIN", "resultString : " + resultString);
        		
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(resultString));
                int eventType = xmlPullParser.getEventType();
                
                // On a known start tag, nextText reads the element's text and leaves the parser on
                // its end tag; unknown tags are skipped.
                while(eventType != XmlPullParser.END_DOCUMENT)
                {
                    String tagName;

                    switch(eventType)
                    {
                        case XmlPullParser.START_TAG:
                            tagName = xmlPullParser.getName();

                            if(tagName.compareTo("room_gb") == 0)
                            {
                                String roomGb = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("room_no") == 0)
                            {
                                temp.roomNo = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("room_name") == 0)
                            {
                                temp.roomName = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("room_e_name") == 0)
                            {
                                String roomEName = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("total_seat") == 0)
                            {
                                temp.totalSeat = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("use_seat") == 0)
                            {
                                temp.useSeat = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("remain_seat") == 0)
                            {
                                temp.remainSeat = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("use_rate") == 0)
                            {
                                temp.useRate = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("await_cnt") == 0)
                            {
                                String awaitCnt = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("time_start") == 0)
                            {
                                temp.timeStart = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("time_end") == 0)
                            {
                                temp.timeEnd = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("chk_holiday") == 0)
                            {
                                temp.chkHoliday = xmlPullParser.nextText();
                            }
                            else if(tagName.compareTo("holiday_msg") == 0)
                            {
                                temp.holidayMsg = xmlPullParser.nextText();
                            }
                            break;
                            
                        case XmlPullParser.END_TAG:
                            tagName = xmlPullParser.getName();
                            // A closing item tag commits temp and starts a new one. For example,
                            // two items holding room_no 1 and 2 give a list with roomNo "1" then
                            // "2". A last item that never closes is not added.
                            if(tagName.compareTo("item") == 0)
                            {
                                rooms.add(temp);	
                                temp = new CourseItem();
                            }

                            break;
                    }
                    eventType = xmlPullParser.next();
                }
                
            } 
            catch (MalformedURLException e) 
            {
                // Every failure path sets the list to null, so handler shows the same network
                // error whatever the cause was.
                Log.e("bok", "MalformedURLException = " + e);
                rooms = null;
            } 
            catch (XmlPullParserException e) 
            {
                Log.e("bok", "XmlPullParserException = " + e);
                rooms = null;
            } 
            catch (IOException e) 
            {
            	if(e instanceof SocketTimeoutException)
            	{
            		Log.i("MIN", "3");
            		rooms = null;
            	}
            	else
            	{
            		Log.e("bok", "IOException = " + e);
                    rooms = null;
            	}
            }
            
            // Written on the worker thread before onPostExecute runs, so handler sees the new
            // value when message 0 arrives on the UI thread.
            StudyRoomlist.this.rooms = rooms;

            return rooms;
        }
        
        @Override
        public void onPostExecute(Object r)
        {
            try
            {
                // The task's return value is ignored; handler reads the rooms field instead.
                handler.sendEmptyMessage(0);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static final int defaultFlag = 0;

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler()
    {
        public final void handleMessage(Message msg)
        {
            // Dismissed first so the spinner closes whether the list is shown or an error is
            // reported.
            if(progressDialog!=null) progressDialog.dismiss();
            if(rooms==null)
            {
                AppUtil.showNetworkError(activity);
                return;
            }

            switch(msg.what)
            {
                // 출력
                case 0:
                    // The adapter receives the rooms list itself, so it shows the items exactly as
                    // the task parsed them.
                    CourseListAdapter adapter = new CourseListAdapter(activity, rooms, "2");
                    roomList.setAdapter(adapter);

                    break;
            }
        }
    };
}
