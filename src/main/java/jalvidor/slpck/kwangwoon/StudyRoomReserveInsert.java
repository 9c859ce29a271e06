/*
 * Shows a form where the user lists who will share a study room slot and picks how long to stay,
 * then posts the reservation to a server. onCreate reads the room number, room size code, start
 * time and date from the intent extras. The size code chooses the layout, how many id rows are
 * read and which fields get listeners, and the first row is filled from the stored login id. The
 * confirmation dialog checks the rows, joins the accepted ids into mStuList and starts
 * ReserveTask. That task parses the XML reply into mExtendedLoginResult and signals
 * reserveHandler, which reads that shared field on the main thread to show an error or completion
 * dialog.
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
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.core.view.WindowCompat;
import app.messaging.AppComponent;

import jalvidor.model.ExtendedLoginResult;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import androidx.core.view.ViewCompat;

@SuppressLint("HandlerLeak")
public class StudyRoomReserveInsert extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Starting index into mSelectTimeArr, so the first duration option is the initial choice.
	 */
	public static final int DEFAULT_VALUE = 0;


	//UI 다이얼로그
	private final int DIALOG_SET_OK = 0;	// 	예약설정 오류 Dialog
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; this one asks the user to confirm
	 * before anything is sent.
	 */
	private final int DIALOG_SET_HELP_OK = 1;	// 	예약설정 확인 Dialog
	private final int DIALOG_SET_END = 2;	//	예약설정 완료 Dialog


	//UI 필드
	public StudyRoomReserveInsert mActivity;
	/**
	 * Shown while ReserveTask runs; reserveHandler, the map button and the Back key each dismiss
	 * it if present.
	 */
	public ProgressDialog m_ProgressDialog;
	public ImageView mSetup, mMap;
	public ImageView m10MinTimeButton, m1HourTimeButton;

	public String mId_Path, mSRoom_Lib;
	public TextView mReserve1Text,mReserve2Text,mReserve3Text,mReserve4Text;
	public TextView mReserve5Text = null;
	/**
	 * mRoom_Gb is the room size code ("4", "6" or "10") that picks the layout; for size "4" the
	 * map is handed mRoom_Gb2 instead. mStart_Time is parsed as HHmm.
	 */
	public String mRoom_No, mRoom_Gb, mRoom_Gb2,mStart_Time, mSysDate;
	public String mScollY = null;
	public String mSetNum=null;
	public ArrayList<TextView> mReserve = null;
	/**
	 * Index into mSelectTimeArr, written only through selectTime.
	 */
	public int mSelectTIme=DEFAULT_VALUE;
	public EditText mSetReserve1, mSetReserve2, mSetReserve3, mSetReserve4;
	/**
	 * One identity code per id row: index 0 comes from the decoded login id, and the others come
	 * from showTypeDialog. Its length equals the room size code.
	 */
	public String[] mPatValArr;	// 사용자별 신분 구분값
	/**
	 * Minutes added to the start time to get the end time: index 0 adds 55, index 1 adds 115.
	 */
	public final int[] mSelectTimeArr        = new int[]{  55, 115};			// 55분, 1시간 55분
	public ArrayList<String> mStudentIdList = new ArrayList<String>();
	/**
	 * mStuList stays null until the first accepted id. mDialogMessage is read by onCreateDialog
	 * when it builds the next dialog, so it must be set before showDialog.
	 */
	public String mStuList         = null, mDialogMessage = null;

	/**
	 * Written by ReserveTask on its worker thread and read by reserveHandler; null means the
	 * request or parsing failed.
	 */
	public ExtendedLoginResult mExtendedLoginResult = null;

	public SharedPreferences m_RefPref = null;

	/**
	 * 사용자 구분값
	 */
	public int mArrayIndex = 0;									//사용자(실제 사용자 등록중)구분을 위한 선언

	public final String[] USERGB={"학부생", "대학원생", "정보과학교육원", "교원", "직원"	  , "기타"}; // 사용자 신분 구분값
	/**
	 * Parallel to USERGB by position: choosing item 3 (교원) gives "9", and item 4 (직원) also gives
	 * "9".
	 */
	public final String[] PATVAL={  "0"   ,    "1"   ,    "8"   ,    "9"   , "9"      ,  "2"  }; // 학번구분 ps_div_cd값

	public String selPatVal = "0";	// Default 값

	public InputMethodManager m_InputMethodManager = null;

	// 예약 신청 결과 처리
	public final Handler reserveHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if ( m_ProgressDialog != null ) {
				m_ProgressDialog.dismiss();
			}

			LoginResult result = mExtendedLoginResult;
			// A null result means one of the caught network, URL or XML exceptions occurred.
			if ( result == null ) {
				AppUtil.showNetworkError(mActivity);
				return;
			}

			// Result code "0" leads to the completion dialog; any other code shows the server's
			// message in the error dialog.
			if ( result.resultCode.equals("0") ) {
				mDialogMessage = mExtendedLoginResult.message;
				showDialog(DIALOG_SET_END);
				Log.i("MyTag", "예약신청이 완료되었습니다.");
				return;
			}
			mDialogMessage = mExtendedLoginResult.message;
			showDialog(DIALOG_SET_OK);
		}
	};

	/**
	 * Takes no values from execute(). Every request field is read from the activity's fields at
	 * run time, so they must be set before execute is called.
	 */
	public final class ReserveTask extends AsyncTask<String, Integer, LoginResult> {
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		public final LoginResult doInBackground(String... params) {
			Log.i("MyTag", "mStartTime:"+mStart_Time);
			Log.i("MyTag", "mSelectTimeArr[mSelectTIme]:"+mSelectTimeArr[mSelectTIme]);

			StringBuffer sb = new StringBuffer();
			sb.append("room_no=");
			sb.append(mRoom_No);

			sb.append("&search_date=");
			sb.append(mSysDate);

			sb.append("&student_arr=");
			sb.append(mStuList);

			sb.append("&start_time=");
			sb.append(mStart_Time);

			// 시작 시간에 선택한 이용 시간(분)을 더해 종료 시간을 구함
			DateFormat format = new SimpleDateFormat("HHmm");
			// If parsing fails, date keeps the current time and the end time is computed from it.
			Date date = new Date();
			try {
				date = format.parse(mStart_Time);
			} catch (ParseException e) {
				System.out.println("예외 발생");
			}
			// Example: start "2330" with index 0 adds 55 minutes, giving "0025". Start "2205" with
			// index 1 adds 115 minutes, giving "0000", which the next step turns into "2400".
			date.setTime(mSelectTimeArr[mSelectTIme] * 60000L + date.getTime());
			String mEndTime = new SimpleDateFormat("HHmm").format(date);
			// Only an exact midnight end is rewritten; other ends past midnight keep their wrapped
			// value.
			if ( mEndTime.equals("0000") ) {
				mEndTime = "2400";
			}

			sb.append("&end_time=");
			sb.append(mEndTime);

			Log.i("MIN", "sb : " + sb.toString());

			ExtendedLoginResult    loginResult    = new ExtendedLoginResult();
			URL            url;
			try {
				url = new URL("https://mobileid.campus.example/mobile/MA/Xml_Study_Room_Reserve.php");

				Log.i("MIN", "sb : https://mobileid.campus.example/mobile/MA/Xml_Study_Room_Reserve.php");


				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDefaultUseCaches(false);
				conn.setDoInput(true); // 서버로부터 내려받은 데이터를 Read할 것인지 반환
				conn.setDoOutput((true)); // 데이터를 Write할 것인지 설정
				// When either limit expires, a SocketTimeoutException is thrown and handled in the
				// catch below.
				conn.setConnectTimeout(5000); // 5초 동안 기다려 접속되지 않으면 연결 실패
				conn.setReadTimeout(5000); // 데이터를 읽어오지 5초 동안 데이터가 반환되지 않으
				conn.setRequestMethod("POST"); // POST 방식으로 웹서버와 통신(Get 방식으로
				// 할 경우는 질의 문자
				// 열을 포함하여 요청함)
				// Http Header 지정
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				// Body 데이터 전송 단계
				PrintWriter writer = new PrintWriter(
						new OutputStreamWriter(conn.getOutputStream(),"utf-8"));
				// The flush pushes the form body out before getInputStream waits for the reply.
				writer.write(sb.toString());
				writer.flush();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								conn.getInputStream(), "utf-8"));
				// Lines are joined without separators, which is harmless for XML whose line breaks
				// only separate tags.
				StringBuilder sbString = new StringBuilder();
				for (;;) {
					String sLine = reader.readLine();
					if (sLine == null) {
						break;
					}
					sbString.append(sLine);
				}
				String resultString = sbString.toString();
				Log.i("StoreInfo", "resultString : " + resultString);

				conn.disconnect();

				// Walks the reply with a pull parser. Only result_code and result_msg are kept;
				// the other known tags have their text consumed and dropped.
				XmlPullParserFactory    factory    = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(resultString));

				String tag_name;
				int event_type = parser.getEventType();
				while(event_type != XmlPullParser.END_DOCUMENT) {
					switch (event_type) {
					case XmlPullParser.START_TAG:
						tag_name = parser.getName();
						// compareTo returning 0 is an exact string match.
						if (tag_name.compareTo("result_code")==0) {
							loginResult.resultCode = parser.nextText();
						}
						else if (tag_name.compareTo("result_msg")==0) {
							loginResult.message = parser.nextText();
						}
						else if (tag_name.compareTo("res_user_id")==0) {
							// nextText moves the parser past this element's text, so the value is
							// discarded.
							parser.nextText();
						}
						else if (tag_name.compareTo("res_use_time")==0) {
							parser.nextText();
						}
						else if (tag_name.compareTo("res_room_info")==0) {
							parser.nextText();
						}
						else if (tag_name.compareTo("res_date")==0) {
							parser.nextText();
						}
						else if (tag_name.compareTo("res_reserve_no")==0) {
							parser.nextText();
						}
						break;

					case XmlPullParser.END_TAG:
						tag_name = parser.getName();
						break;
					}
					event_type = parser.next();
				}
			} catch (MalformedURLException e2) {
				// Every caught failure leaves the result null, so reserveHandler shows the network
				// error instead of a server message.
				loginResult = null;
				Log.i("MIN", "1111");
			} catch (XmlPullParserException e) {
				loginResult = null;
				Log.i("MIN", "2222");
			} catch (SocketTimeoutException e) {
				Log.i("MIN", "3");
				loginResult = null;
			} catch (IOException e) { /* 네트웍 오류 */
				loginResult = null;
				Log.i("MIN", "000 : " + e.toString());
			}

			// Stored in the shared field because reserveHandler reads the field, not the value
			// returned here.
			mExtendedLoginResult = loginResult;

			return loginResult;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		public final void onPostExecute(LoginResult result) {
			try {
				// onPostExecute runs on the main thread; the empty message hands the dialog work
				// to reserveHandler.
				reserveHandler.sendEmptyMessage(0);
			}
			catch (IllegalStateException e) {
				System.out.println("예외 발생");
			}
		}

	}

	/**
	 * Opens when an editable id field gains focus, and lets the user pick that row's identity.
	 * index is the row number, 2 to 5. The keyboard is hidden while the list is open and shown
	 * again on OK.
	 */
	public final void showTypeDialog(final EditText idField, final int index) {
		mArrayIndex = 0;

		m_InputMethodManager.hideSoftInputFromWindow(idField.getWindowToken(), 0);

		// 2. 팝업창 생성
		AlertDialog.Builder    builder    = new AlertDialog.Builder(StudyRoomReserveInsert.this);


		builder.setTitle("신분 선택");
		builder.setSingleChoiceItems(USERGB, 0,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mArrayIndex = which;
			}
		})
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("MIN", "mArrayIndex : " + mArrayIndex);

				selPatVal = PATVAL[mArrayIndex];
				Log.i("MyTag","selPatVal: " + selPatVal);


				// Row numbers start at 1, so index 2 writes mPatValArr[1], the code for the second
				// row.
				mPatValArr[index - 1] = selPatVal;

				idField.setInputType(InputType.TYPE_CLASS_TEXT);
				idField.requestFocus();
				m_InputMethodManager.showSoftInput(idField, InputMethodManager.SHOW_FORCED);

				dialog.dismiss();
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing focus means the next tap on the field gains focus again, so the picker
				// opens again.
				idField.clearFocus();
				dialog.dismiss();
			}
		});
		// 3. 팝업창 보이기
		builder.show();
	}
	/**
	 * 0 lights the first option (55 minutes) and 1 the second (115 minutes). Any other value
	 * changes the index without changing the images.
	 */
	public final void selectTime(int selTime) {
		mSelectTIme = selTime;

		if ( mSelectTIme == 0 ) {
			m10MinTimeButton.setBackgroundResource(R.drawable.radio_on_img);
			m1HourTimeButton.setBackgroundResource(R.drawable.radio_off_img);
		}
		else if ( mSelectTIme == 1 ) {
			m10MinTimeButton.setBackgroundResource(R.drawable.radio_off_img);
			m1HourTimeButton.setBackgroundResource(R.drawable.radio_on_img);
		}
	}

	@Override
	public final void onActivityResult(int requestcode, int resultcode, Intent intent){
	  super.onActivityResult(requestcode, resultcode, intent);

	  if(requestcode == 0)//requestcode가 0
	    	if(resultcode == Activity.RESULT_OK){//결과가 OK이고
	    		// Finishes this screen only when request code 0 comes back OK with an int extra
	    		// "data" equal to 0.
	    		int mValue = intent.getExtras().getInt("data");
	    	    if(mValue == 0) {
	    	    	finish();
	    	    }
	    	}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Maps stu_id2 to stu_id5 to their fields and row numbers 2 to 5. onCreate registers this
		// listener only on the rows that the room size uses.
		switch (v.getId()) {
		case R.id.stu_id2:
			if(hasFocus){
				showTypeDialog(mSetReserve1, 2);
				Log.i("MyTag", "onFocusChange2");
			}
			break;
		case R.id.stu_id3:
			if(hasFocus){
				showTypeDialog(mSetReserve2, 3);
				Log.i("MyTag", "onFocusChange3");
			}
			break;
		case R.id.stu_id4:
			if(hasFocus){
				showTypeDialog(mSetReserve3, 4);
				Log.i("MyTag", "onFocusChange4");
			}
			break;
		case R.id.stu_id5:
			if(hasFocus){
				showTypeDialog(mSetReserve4, 5);
				Log.i("MyTag", "onFocusChange5");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_btn:
			if ( m_ProgressDialog != null ) {
				m_ProgressDialog.dismiss();
			}

			// 열람실 리스트 출력
			Log.i("MyTag", "lib, room_gb:"+mSRoom_Lib+","+mRoom_Gb);
			Intent myIntent3;
			myIntent3 = new Intent(mActivity, StudyRoomMap.class);
			myIntent3.putExtra("SYSDATE", mSysDate);
			Log.i("MyTag", "room_gb:"+mRoom_Gb);
			// For size "4" the map receives mRoom_Gb2 (the ROOMGB_ab extra). Unlike the Back key
			// path, this intent carries no LIB extra.
			if ( mRoom_Gb.equals("4") ) {
				myIntent3.putExtra("ROOMGB", mRoom_Gb2);
			}
			else {
				myIntent3.putExtra("ROOMGB", mRoom_Gb);
			}
			myIntent3.putExtra("SCROLLY", mScollY);
			m_InputMethodManager.hideSoftInputFromWindow(mReserve2Text.getWindowToken(), 0);
			// CLEAR_TOP together with finish() returns to the map instead of stacking another copy
			// of it.
			myIntent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(myIntent3); // 위에서 지정한 intent실행함

			finish();
			break;
		case R.id.do_set:
			// 이용 예약 확인 PopUP 화면
			mDialogMessage = "예약 신청하시겠습니까?";
			showDialog(DIALOG_SET_HELP_OK);
			break;
		case R.id.time_10Min:
			selectTime(0);
			break;
		case R.id.time_1Hour:
			selectTime(1);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		// A non-empty TEMP_ID replaces REAL_ID, so the first row shows the proxy id. Both values
		// are Base64 text decoded further down.
		m_RefPref = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
		mId_Path = m_RefPref.getString("REAL_ID", "");
		String mStudent_Id = m_RefPref.getString("TEMP_ID", "");
		if(mStudent_Id != null && !mStudent_Id.equals("")) {
			mId_Path = mStudent_Id;//대리예약설정시 실제 교번의 자리에 비교해야 하는 id
		}
		mSRoom_Lib = m_RefPref.getString("SROOM_LIB", "");

		//각 열람실별 좌석.입력 구분
		mRoom_No = getIntent().getExtras().getString("ROOMNUM");
		mRoom_Gb = getIntent().getExtras().getString("ROOMGB");
		mRoom_Gb2  = getIntent().getExtras().getString("ROOMGB_ab");
		mStart_Time  = getIntent().getExtras().getString("STARTTIME");
		mSysDate  = getIntent().getExtras().getString("SYSDATE");
		mScollY  = getIntent().getExtras().getString("SCROLLY");

		m_InputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		//세부열람실 갯수 및 학번, 이용시간 설정 화면
		if ( mRoom_Gb.equals("4")) {
			mPatValArr = new String[4];
			setContentView(R.layout.study_student_set_small);
			mSetNum="4";
		}else if ( mRoom_Gb.equals("6") ) {
			mPatValArr = new String[6];
			setContentView(R.layout.study_student_set_middle);
			mSetNum = "6";
		}else if ( mRoom_Gb.equals("10") ) {
			Log.i("MyTag", "AAA");
			mPatValArr = new String[10];
			setContentView(R.layout.study_insert_layout);
			mSetNum = "10";
		}

		//시스템 윈도우 조정.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
		    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		}
		View study_title_area = findViewById(R.id.study_title_area);
		AppComponent insetsListener = new AppComponent(7);
		ViewCompat.setOnApplyWindowInsetsListener(study_title_area, insetsListener);//타이틀 정보 및 아이디 정보등이 있는 paddingTop 조정
		//이상은 시스템 윈도우 조정이었다.

		mReserve = new ArrayList<TextView>();
		mReserve1Text		= (TextView) findViewById(R.id.stu_id1);
		mReserve2Text		= (TextView) findViewById(R.id.stu_id2);
		mReserve3Text		= (TextView) findViewById(R.id.stu_id3);
		mReserve4Text		= (TextView) findViewById(R.id.stu_id4);
		mReserve5Text		= (TextView) findViewById(R.id.stu_id5);
		if ( mSetNum.equals("4") ) {
			mReserve.add(mReserve1Text);
			mReserve.add(mReserve2Text);
		}
		else if ( mSetNum.equals("6") ) {
			mReserve.add(mReserve1Text);
			mReserve.add(mReserve2Text);
			mReserve.add(mReserve3Text);
		}
		else if ( mSetNum.equals("10") ) {
			mReserve.add(mReserve1Text);
			mReserve.add(mReserve2Text);
			mReserve.add(mReserve3Text);
			mReserve.add(mReserve4Text);
			mReserve.add(mReserve5Text);
		}


		// These are the same views as rows 2 to 5 (stu_id2 to stu_id5), cast to EditText for focus
		// and keyboard handling.
		mSetReserve1 = (EditText) findViewById(R.id.stu_id2);
		mSetReserve2 = (EditText) findViewById(R.id.stu_id3);
		mSetReserve3 = (EditText) findViewById(R.id.stu_id4);
		mSetReserve4 = (EditText) findViewById(R.id.stu_id5);

		if ( mSetNum.equals("4") ) {
			mSetReserve1.setOnFocusChangeListener(this);
		}
		else if ( mSetNum.equals("6") ) {
			mSetReserve1.setOnFocusChangeListener(this);
			mSetReserve2.setOnFocusChangeListener(this);
		}
		else if ( mSetNum.equals("10") ) {
			mSetReserve1.setOnFocusChangeListener(this);
			mSetReserve2.setOnFocusChangeListener(this);
			mSetReserve3.setOnFocusChangeListener(this);
			mSetReserve4.setOnFocusChangeListener(this);
		}

		// The NEXT key moves focus down a chain: 1 to 2 for every size, 2 to 3 for sizes 6 and 10,
		// and 3 to 4 only for size 10. Returning true consumes the action so the keyboard stays
		// up.
		if ( mSetNum.equals("4") ||
				mSetNum.equals("6") ||
				mSetNum.equals("10") ) {
			mSetReserve1.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_NEXT ) { // NEXT 키를 눌렀을 경우 다음 칸으로 이동
						Log.i("MyTag", "Enter pressed");
						mSetReserve2.requestFocus();
						return true; // 키패드 내려가지 않게 함
					}
					return false;
				}
			});
		}

		if ( mSetNum.equals("6") ||
				mSetNum.equals("10") ) {
			mSetReserve2.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_NEXT ) { // NEXT 키를 눌렀을 경우 다음 칸으로 이동
						Log.i("MyTag", "Enter pressed");
						mSetReserve3.requestFocus();
						return true; // 키패드 내려가지 않게 함
					}
					return false;
				}
			});
		}

		if ( mSetNum.equals("10") ) {
			mSetReserve3.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_NEXT ) { // NEXT 키를 눌렀을 경우 다음 칸으로 이동
						Log.i("MyTag", "Enter pressed");
						mSetReserve4.requestFocus();
						return true; // 키패드 내려가지 않게 함
					}
					else if (actionId == EditorInfo.IME_ACTION_DONE ) {
						Log.i("MyTag", "Done pressed");
						m_InputMethodManager.hideSoftInputFromWindow(mSetReserve3.getWindowToken(), 0);
						return true;
					}
					return false;
				}
			});

			mSetReserve4.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// NEXT on the last field is consumed with no focus move, so the keyboard stays
					// open.
					if (actionId == EditorInfo.IME_ACTION_NEXT ) { // 마지막 칸이므로 이동하지 않음
						Log.i("MyTag", "Enter pressed");
						return true; // 키패드 내려가지 않게 함
					}
					return false;
				}
			});


		}

		//자신의 신분 및 학번을 적어줌//해당 데이터는 base64형태로 디코딩하며, 첫글자는 신분에 관한 데이터이다.
		// The stored id is Base64. After decoding, the first character is the user's identity code
		// and the rest is the id shown in the first row.
		byte [] decodedBytes = Base64.decode(mId_Path, Base64.NO_WRAP);
		String decodedString = new String(decodedBytes);
		mReserve1Text.setText(decodedString.substring(1));

		// That character becomes the first row's code and is sent with its id by makeStudentId.
		mPatValArr[0] = decodedString.substring(0, 1);// 첫 번째 사용자의 신분 구분값

		mSetup = (ImageView)findViewById(R.id.do_set);
		mMap = (ImageView)findViewById(R.id.map_btn);

		mSetup.setOnClickListener(this);
		mMap.setOnClickListener(this);

		m10MinTimeButton = (ImageView) findViewById(R.id.time_10Min);
		m1HourTimeButton = (ImageView) findViewById(R.id.time_1Hour);
		m10MinTimeButton.setOnClickListener(this);
		m1HourTimeButton.setOnClickListener(this);

		// Makes the first option the shown and used duration unless the user taps the other.
		selectTime(0);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	@Deprecated
	public final Dialog onCreateDialog(int id) {

		// Each dialog copies mDialogMessage when it is created. Because showDialog reuses a dialog
		// that already exists, every button calls removeDialog so the next showDialog builds a new
		// one with the current message.
		Dialog dig = null;

		switch (id) {
		case DIALOG_SET_OK: // 좌석 설정 오류 Dialog
			dig = new AlertDialog.Builder(this).setMessage(mDialogMessage)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					removeDialog(DIALOG_SET_OK);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_SET_OK); // Back or an outside tap: built again for the next message
				}
			}).create();

			break;

		case DIALOG_SET_HELP_OK: // 좌석설정 메시지 출력
			dig = new AlertDialog.Builder(this).setMessage(mDialogMessage)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both are rebuilt from scratch on every confirmation, so earlier attempts
					// leave nothing behind.
					mStudentIdList = new ArrayList<String>();
					mStuList = null;

					// 입력 오류가 있으면 예약 신청을 하지 않는다
					boolean hasError = false;
					// Rows that are empty or a single space are skipped, and spaces are stripped
					// from the rest. The first duplicate id or the first id with characters other
					// than ASCII letters and digits stops the loop with an error dialog. Each
					// other id is added to the list.
					for ( int i = 0 ; i < mReserve.size() ; i++ ) 	{
						Log.i("MyTag", "tempB: " + mReserve.get(i).getText().toString());

						if ( mReserve.get(i).getText().toString().equals("") ||
								mReserve.get(i).getText().toString().equals(" ")) {
							// 비어있는 항목이 있다면..
							// 무시하는 방향으로 한다.
							Log.i("MyTag", "weird");
						}
						else {
							String memberId = AppUtil.makeStudentId(mReserve.get(i).getText().toString().replace(" ", ""), mPatValArr[i]);
							Log.i("MyTag", "temp: "+memberId);
							// 이 경우는 해당 좌석이 null 인 경우 판단이 불가능하다...
							if ( memberId.equals(null)) {
								Log.i("MyTag", "tempA: "+"null ");
							}
							// An empty id from makeStudentId is skipped without an error.
							if ( memberId.equals(""))
							{
								// 아무것도 하지 않음.
							}
							else {
								if(mStudentIdList.contains(memberId) && Pattern.matches("^[a-zA-Z0-9]*$", memberId)){
									Log.i("MyTag", "stuArr: "+mStudentIdList);
									mDialogMessage = "중복 사용자가 있습니다.";
									showDialog(DIALOG_SET_OK);
									hasError = true;
									break;
								}else if(!Pattern.matches("^[a-zA-Z0-9]*$", memberId)){
									mDialogMessage = "학번은 숫자와영문만 입력가능합니다.";
									showDialog(DIALOG_SET_OK);
									hasError = true;
									break;
								}else {
									mStudentIdList.add(memberId);
									// 인원 리스트로 해서 서버에 전달.
									if ( mStuList == null ) {
										mStuList = memberId;
									}
									else {
										// Example: accepted ids A and B make mStuList "A|B", which
										// is sent as student_arr.
										mStuList =  mStuList + "|" + memberId;
									}
								}
							}
						}
					}

					// The request goes out only when no row failed and the network check passes;
					// otherwise no task starts.
					if ( !hasError && AppUtil.isNetworkAvailable(mActivity) ) {
						Log.i("MyTag", "stuList: "+mStuList);
						// The last argument makes the progress dialog cancelable with Back.
						m_ProgressDialog = ProgressDialog.show(mActivity, "", "예약 신청 중 입니다. 잠시만 기다려 주십시요.", true, true);
						new ReserveTask().execute();
					}

					// These steps run whether or not a request was started.
					m_InputMethodManager.hideSoftInputFromWindow(mSetReserve1.getWindowToken(), 0);
					dialog.dismiss();
					removeDialog(DIALOG_SET_HELP_OK);
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					removeDialog(DIALOG_SET_HELP_OK);
				}
			}).create();
			break;

		case DIALOG_SET_END: // 좌석 설정 종료 Dialog
			dig = new AlertDialog.Builder(this).setMessage(mDialogMessage)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					removeDialog(DIALOG_SET_END);

					Intent MySeatintent = new Intent(StudyRoomReserveInsert.this, MySeat.class);
					// After a successful reservation, the user goes to MySeat, which is brought
					// forward with the activities above it cleared.
					MySeatintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //MySeat클래스를 실행하고 그 위의 모든 액티비티를 제거
					startActivity(MySeatintent);

					finish();
				}
			}).create();
			break;

		}
		return dig;
	}

	/**
	 * Back 키 눌렀을 때 열람실 지도 화면으로 돌아감.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns to the map with the same extras as the map button, plus LIB.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ( m_ProgressDialog != null ) {
				m_ProgressDialog.dismiss();
			}

			// 열람실 리스트 출력
			Intent myIntent4 = new Intent(mActivity, StudyRoomMap.class);
			myIntent4.putExtra("SYSDATE", mSysDate);
			Log.i("MyTag", "room_gb:"+mRoom_Gb);
			if ( mRoom_Gb.equals("4") ) {
				myIntent4.putExtra("ROOMGB", mRoom_Gb2);
			}
			else {
				myIntent4.putExtra("ROOMGB", mRoom_Gb);
			}
			myIntent4.putExtra("SCROLLY", mScollY);
			myIntent4.putExtra("LIB", mSRoom_Lib);
			m_InputMethodManager.hideSoftInputFromWindow(mSetReserve1.getWindowToken(), 0);
			myIntent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(myIntent4); // 위에서 지정한 intent실행함

			finish();
		}
		// For Back this returns true without calling super, so the default Back handling does not
		// also run.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public final void onResume() {
		super.onResume();
	}



}
