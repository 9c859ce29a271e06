/*
 * Shows a study-room reservation grid for one room group and one day, and lets the user switch
 * either one through pick-lists. onCreate turns the optional ROOMGB extra into a room group code,
 * a column count, a background and a title. onResume and both dialogs call loadSeatData, which
 * opens a progress dialog and starts SeatDataTask. That task POSTs the group and date, parses the
 * XML reply into a SeatInfo and stores it in seatData. onPostExecute then signals handler, which
 * dismisses the dialog and binds a two-, three- or four-column adapter chosen by widthCount to the
 * list.
 */
package jalvidor.slpck.kwangwoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import app.messaging.AppComponent;

import app.adapter.FourSlotHandler;
import app.adapter.FourSlotRoomAdapter;
import app.adapter.ThreeSlotRoomAdapter;
import app.adapter.TwoSlotRoomAdapter;

import jalvidor.model.RoomSlot;
import jalvidor.model.SeatInfo;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import androidx.core.view.ViewCompat;

public class StudyRoomMap extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set to this in onCreate so the handler and the anonymous listeners can pass the activity to
	 * adapters and error helpers.
	 */
	public StudyRoomMap activity = null;

	/**
	 * Holds only the most recent dialog from loadSeatData; the handler, the back key and the back
	 * button dismiss it when it is not null.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Null until the first load finishes, and reset to null by every failed load; the handler and
	 * the date picker both test it before use.
	 */
	public SeatInfo seatData = null;

	public ListView seatList;
	/**
	 * Chosen from the room group: 4 for 4a and 4b, 3 for 6, 2 for 10; the handler uses it to pick
	 * the adapter class and how many room numbers to parse.
	 */
	public int widthCount = 0;			//가로 칸 수 2,3,4
	public String roomSeatNo = null;	//좌석 구분 4a, 4b, 6, 10
	public String roomGb;
	/**
	 * Always in yyyyMMdd form, because it is sent as search_date; starts as today and is replaced
	 * from the date picker.
	 */
	public String selectDate;			//날짜

	/**
	 * Copied from selectDay1 after each successful load; the date label falls back to it only when
	 * selectDate is empty.
	 */
	public String firstDate = "";				//첫 번째 날짜
	public ImageView backButton = null;		//백버튼
	/**
	 * Replaced on each date-picker open by an array sized to the days the server actually sent, so
	 * its length can be 0 to 7.
	 */
	public String[] dateOptions = new String[7];
	/**
	 * Index of the checked row in whichever choice dialog is open; item clicks write it and the
	 * confirm button reads it.
	 */
	public int selectedOption = 0;				//선택옵션
	public String dateMode = null;				//날짜 옵션모드
	public LinearLayout roomTypeButton4;
	public LinearLayout roomTypeButton6 = null;
	public LinearLayout roomTypeLayout;
	public TextView titleText = null;
	public TextView dateText;

	public static final int defaultFlag = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_room_map);
		// From API 30 the window no longer fits system bars, so the content draws under them and
		// the listener set on the main view receives the insets instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		}

		View mainView = findViewById(R.id.main);
		ViewCompat.setOnApplyWindowInsetsListener(mainView, new AppComponent(6));

		//오늘 날자 구하기
		// Defaults the request to today in yyyyMMdd form, the same form sent as search_date.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = Calendar.getInstance().getTime();
		selectDate = mSimpleDateFormat.format(date);
		Log.i("MyTag", "mSelectDate: " + selectDate);

		//activio 저장
		activity = this;

		//btn id 받음
		dateText = (TextView) findViewById(R.id.txt_date);
		titleText = (TextView) findViewById(R.id.txt_mainmenu);
		roomTypeButton4 = (LinearLayout) findViewById(R.id.roomType_button_4);
		roomTypeButton6 = (LinearLayout) findViewById(R.id.roomType_button_6);
		backButton = (ImageView) findViewById(R.id.mainframe_back_button);
		roomTypeLayout = (LinearLayout) findViewById(R.id.roomType_layout);

		//인실 구분 받기
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("ROOMGB") != null) {
			// Each known code sets the columns, background and title together; an unrecognised
			// code sets nothing, so the defaults below turn it into the 4a layout.
			roomGb =getIntent().getExtras().getString("ROOMGB").toString();
			Log.i("MyTag", "headcnt: " + roomGb);

			if (roomGb != null) {
				if (roomGb.equals("4a")) {
					widthCount = 4;
					roomSeatNo = roomGb;
					roomTypeLayout.setBackgroundResource(R.drawable.img_01);
					titleText.setText("그룹스터디룸 4인실");
				} else if (roomGb.equals("4b")) {
					widthCount = 4;
					roomSeatNo = roomGb;
					roomTypeLayout.setBackgroundResource(R.drawable.img_04);
					titleText.setText("그룹스터디룸 4인실");
				} else if (roomGb.equals("6")) {
					widthCount = 3;
					roomSeatNo = "6";
					roomTypeLayout.setBackgroundResource(R.drawable.img_03);
					titleText.setText("그룹스터디룸 6인실");
				} else if (roomGb.equals("10")) {
					widthCount = 2;
					roomSeatNo = "10";
					roomTypeLayout.setBackgroundResource(R.drawable.img_05);
					titleText.setText("그룹스터디룸 10인실");
				}
			}
		}

		backButton.setOnClickListener(this);
		dateText.setOnClickListener(this);
		titleText.setOnClickListener(this);
		roomTypeButton4.setOnClickListener(this);
		roomTypeButton6.setOnClickListener(this);

		// Also covers a launch with no ROOMGB extra: the screen falls back to four columns, img_01
		// and group 4a, matching option 0 of the room-type picker.
		if (widthCount == 0) {
			widthCount = 4;
			roomTypeLayout.setBackgroundResource(R.drawable.img_01);
			titleText.setText("그룹스터디룸 4인실");
		}
		if (roomSeatNo == null) {
			roomSeatNo = "4a";
		}
		if (selectDate == null) {
			selectDate = "";
		}
		if (dateMode == null) {
			dateMode = "0";
		}

		// The list stays empty here; it gets its adapter only when the first load reaches the
		// handler.
		seatList = (ListView) findViewById(R.id.roomTypeMap_list);

		seatList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		seatList.setOnItemClickListener(this);
		seatList.setDivider(null);
	}

	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler() {
		public final void handleMessage(Message message) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A failed load leaves seatData null; the error is shown and the list keeps whatever
			// adapter it had before.
			if (seatData == null) {
				AppUtil.showNetworkError(activity);
				return;
			} else {
				firstDate = seatData.selectDay1;
			}

			Log.i("SH", "mWidthCount" + Integer.toString(widthCount));
			// Room numbers come from the server as strings and are parsed with Integer.parseInt,
			// so a missing or non-numeric room_no tag throws NumberFormatException here. Two
			// columns read roomNo0 and roomNo1, three add roomNo2, four add roomNo3.
			if (widthCount == 2) {
				TwoSlotRoomAdapter adapter = new TwoSlotRoomAdapter(activity, R.layout.study_room_two_slot, seatData.timeList);
				adapter.parentActivity = activity;
				adapter.activity = activity;
				adapter.layoutResId = R.layout.study_room_two_slot;
				adapter.inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
				adapter.items = seatData.timeList;
				adapter.slot1RoomNumber = Integer.parseInt(seatData.roomNo0);
				adapter.slot2RoomNumber = Integer.parseInt(seatData.roomNo1);
				adapter.roomGroup = roomSeatNo;
				adapter.sysDate = selectDate;
				adapter.listView = seatList;
				seatList.setAdapter(adapter);
			} else if (widthCount == 3) {
				ThreeSlotRoomAdapter adapter = new ThreeSlotRoomAdapter(activity, R.layout.study_room_three_slot, seatData.timeList);
				adapter.parentActivity = activity;
				adapter.activity = activity;
				adapter.layoutResId = R.layout.study_room_three_slot;
				adapter.inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
				adapter.items = seatData.timeList;
				adapter.slot1RoomNumber = Integer.parseInt(seatData.roomNo0);
				adapter.slot2RoomNumber = Integer.parseInt(seatData.roomNo1);
				adapter.slot3RoomNumber = Integer.parseInt(seatData.roomNo2);
				adapter.roomGroup = roomSeatNo;
				adapter.sysDate = selectDate;
				adapter.listView = seatList;
				seatList.setAdapter(adapter);
			} else if (widthCount == 4) {
				FourSlotRoomAdapter adapter = new FourSlotRoomAdapter(activity, R.layout.study_room_four_slot, seatData.timeList);
				adapter.selectedRoom = null;
				new FourSlotHandler(adapter);
				adapter.parentActivity = activity;
				adapter.activity = activity;
				adapter.layoutResId = R.layout.study_room_four_slot;
				adapter.inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
				adapter.items = seatData.timeList;
				adapter.slot1RoomNumber = Integer.parseInt(seatData.roomNo0);
				adapter.slot2RoomNumber = Integer.parseInt(seatData.roomNo1);
				adapter.roomGroup = roomSeatNo;
				adapter.slot3RoomNumber = Integer.parseInt(seatData.roomNo2);
				adapter.slot4RoomNumber = Integer.parseInt(seatData.roomNo3);
				adapter.sysDate = selectDate;
				adapter.listView = seatList;
				seatList.setAdapter(adapter);
			}

			String dateLabel;
			// The label converts yyyyMMdd into a dotted yyyy.MM.dd form, using the server's first
			// offered day only when no date has been chosen.
			if (selectDate.equals("")) {
				dateLabel = AppUtil.changeDateFormat(firstDate, "yyyyMMdd", "yyyy.MM.dd");
				dateText.setText(dateLabel);
			} else {
				dateLabel = AppUtil.changeDateFormat(selectDate, "yyyyMMdd", "yyyy.MM.dd");
				dateText.setText(dateLabel);
				Log.i("SH", "날짜2 : " + dateLabel);
			}

			titleText.getText();
		}
	};

	/*핸드폰 물리키*/
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back is consumed here; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			finish();
		}
		// Returns true for the back key so the default back handling does not run after finish;
		// every other key is passed to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so coming back to
		// the screen refreshes the grid. With no network nothing is requested and the last data
		// stays on screen.
		if (AppUtil.isNetworkAvailable(this)) {
			loadSeatData();
		}
	}

	/**
	 * dialogType 1 shows the date picker and 2 the room-type picker. selectedOption is reset to 0
	 * to match the item pre-checked by setSingleChoiceItems.
	 */
	public final void showChoiceDialog(final String[] optionArray, int dialogType) {
		selectedOption = 0;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if (dialogType == 1) {
			dialog.setTitle("날짜 선택");
			dialog.setSingleChoiceItems(optionArray, 0, new DialogInterface.OnClickListener() {

						public final void onClick(DialogInterface dialog, int which) {

							selectedOption = which;
						}
					}).setPositiveButton("확인", new DialogInterface.OnClickListener() {

						public final void onClick(DialogInterface dialog, int which) {

							dateMode = null;
							// The picker labels are in yyyy/MM/dd form, so the chosen one is
							// turned back into yyyyMMdd before it is sent as search_date.
							selectDate = AppUtil.changeDateFormat(optionArray[selectedOption], "yyyy/MM/dd", "yyyyMMdd");
							dateMode = "0";

							// Reloads with the new date and the current room group unchanged.
							loadSeatData();

							dialog.dismiss();
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {

						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} else if (dialogType == 2) {
			selectedOption = 0;
			dialog.setTitle("인실 선택");

			dialog.setSingleChoiceItems(optionArray, 0, new DialogInterface.OnClickListener() {

						public final void onClick(DialogInterface dialog, int which) {
							selectedOption = which;
						}
					}).setPositiveButton("확인", new DialogInterface.OnClickListener() {

						public final void onClick(DialogInterface dialog, int which) {
							dateMode = null;

							// The indexes follow the order of the labels built in onClick: 0 is
							// 4a, 1 is 4b, 2 is 6 and 3 is 10, each with its own column count and
							// background.
							switch (selectedOption) {

								case 0:
									roomSeatNo = "4a";
									widthCount = 4;
									titleText.setText("그룹스터디룸 4인실");
									roomTypeLayout.setBackgroundResource(R.drawable.img_01);
									break;
								case 1:
									roomSeatNo = "4b";
									widthCount = 4;
									titleText.setText("그룹스터디룸 4인실");
									roomTypeLayout.setBackgroundResource(R.drawable.img_04);
									break;
								case 2 :
									roomSeatNo = "6";
									widthCount = 3;
									titleText.setText("그룹스터디룸 6인실");
									roomTypeLayout.setBackgroundResource(R.drawable.img_03);
									break;
								case 3:
									roomSeatNo = "10";
									widthCount = 2;
									titleText.setText("그룹스터디룸 10인실");
									roomTypeLayout.setBackgroundResource(R.drawable.img_05);
									break;
							}
							// Reloads with the new group and keeps selectDate, so the same day is
							// shown for the other rooms.
							loadSeatData();

							dialog.dismiss();
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {

						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	public void onClick(View view) {

		switch (view.getId()) {
			// Both the six-room button and the title open the room-type picker.
			case R.id.roomType_button_6:
			case R.id.txt_mainmenu:
				showChoiceDialog(new String[]{"4인실(4실, 5실, 6실, 7실)", "4인실(8실, 9실, 10실, 11실)", "6인실(2실, 3실, 12실)", "10인실(1실, 13실)"}, 2);
				break;
			// Both the four-room button and the date text open the date picker, which is built
			// from the days in the last successful load.
			case R.id.roomType_button_4:
			case R.id.txt_date:
				// No days are known before the first load finishes or after a failed one.
				if (seatData == null) break;
				//전체 날짜 담기위해
				ArrayList<String> arrayList = new ArrayList<String>();

				// Each of the seven days is added only when it is non-null and non-empty, so the
				// order is kept and gaps close up. For example, if days 1 to 5 are filled and days
				// 6 and 7 are empty, the picker gets five rows, indexes 0 to 4.
				if (!(seatData.selectDay1 == null) && !(seatData.selectDay1.equals(""))) {
					arrayList.add(AppUtil.changeDateFormat(seatData.selectDay1, "yyyyMMdd", "yyyy/MM/dd"));
				}
				if (!(seatData.selectDay2 == null) && !(seatData.selectDay2.equals(""))) {
					arrayList.add(AppUtil.changeDateFormat(seatData.selectDay2, "yyyyMMdd", "yyyy/MM/dd"));
				}
				if (!(seatData.selectDay3 == null) && !(seatData.selectDay3.equals(""))) {
					arrayList.add(AppUtil.changeDateFormat(seatData.selectDay3, "yyyyMMdd", "yyyy/MM/dd"));
				}
				if (!(seatData.selectDay4 == null) && !(seatData.selectDay4.equals(""))) {
					arrayList.add(AppUtil.changeDateFormat(seatData.selectDay4, "yyyyMMdd", "yyyy/MM/dd"));
				}
				if (!(seatData.selectDay5 == null) && !(seatData.selectDay5.equals(""))) {
					arrayList.add(AppUtil.changeDateFormat(seatData.selectDay5, "yyyyMMdd", "yyyy/MM/dd"));
				}
				if (!(seatData.selectDay6 == null) && !(seatData.selectDay6.equals(""))) {
					arrayList.add(AppUtil.changeDateFormat(seatData.selectDay6, "yyyyMMdd", "yyyy/MM/dd"));
				}
				if (!(seatData.selectDay7 == null) && !(seatData.selectDay7.equals(""))) {
					arrayList.add(AppUtil.changeDateFormat(seatData.selectDay7, "yyyyMMdd", "yyyy/MM/dd"));
				}

				dateOptions = new String[arrayList.size()];
				for (int i = 0; i < arrayList.size(); i++) {
					//리스트 배열로
					dateOptions[i] = arrayList.get(i);
				}
				showChoiceDialog(dateOptions, 1);
				break;
			case R.id.mainframe_back_button:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finish();
				break;
		}
	}

	public final void loadSeatData() {
		// The dialog is indeterminate and cancelable, so the user can dismiss it while the request
		// is still running.
		progressDialog = ProgressDialog.show(this, "", "데이터를 가져오고 있습니다. 잠시만 기다려 주십시요.", true, true);
		// Started with execute, so on current platforms the tasks run one after another and
		// results arrive in request order.
		new SeatDataTask().execute(new String[0]);
	}

	//서버에서 좌석 정보받기
	public final class SeatDataTask extends AsyncTask {

		/*서버 보내야할 데이터*/
		public final Object doInBackground(Object[] params) {

			// Reads the group and date once at the start, so a change made during the request
			// affects only the next load.
			String roomSeatNo = StudyRoomMap.this.roomSeatNo;
			String selectDate = StudyRoomMap.this.selectDate;
			// Builds a form body such as room_seat_no=6&search_date= followed by the date digits.
			// Both values are plain letters and digits, so they are sent without encoding.
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("room_seat_no=");
			stringBuffer.append(roomSeatNo);
			stringBuffer.append("&search_date=");
			stringBuffer.append(selectDate);

			Log.i("MyTag", "sb : " + stringBuffer.toString());

			SeatInfo seatInfo = new SeatInfo();
			RoomSlot roomSlot = new RoomSlot();

			ArrayList<RoomSlot> arrayList = new ArrayList<RoomSlot>();
			try {
				URL url = new URL("https://mobileid.campus.example/mobile/MA/xml_Study_Room_Map.php");
				Log.i("MyTag", "url : " + url);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDefaultUseCaches(false);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				// Each limit is 5000 ms; going past either one ends in the SocketTimeoutException
				// branch.
				httpURLConnection.setConnectTimeout(5000);
				httpURLConnection.setReadTimeout(5000);

				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				OutputStream outputStream = httpURLConnection.getOutputStream();
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "utf-8");
				PrintWriter printWriter = new PrintWriter(outputStreamWriter);
				printWriter.write(stringBuffer.toString());

				// The body has to be flushed before the response is read, or the server would get
				// an empty form.
				printWriter.flush();

				httpURLConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
				stringBuffer = new StringBuffer();

				String readline;

				// readLine drops the line breaks, so the reply becomes one string; the XML parser
				// still reads it correctly.
				while ((readline = bufferedReader.readLine()) != null) {
					stringBuffer.append(readline);
				}
				String resultString = stringBuffer.toString();

				Log.i("MyTag", "resultString : " + resultString);
				httpURLConnection.disconnect();

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();

				parser.setInput(new StringReader(resultString));
				int eventType = parser.getEventType();

				// On a start tag, the text of known tags goes into seatInfo (room numbers and up
				// to seven days) or into the current roomSlot (time and four slot states). Tags
				// with index 4 or 5 are read and dropped. Each closing time_list tag appends the
				// slot and starts a new one, so a reply with two time_list elements gives a
				// timeList of size 2.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG: {
							String tagName = parser.getName();

							if (tagName.compareTo("room_no_0") == 0) {
								seatInfo.roomNo0 = parser.nextText();
							} else if (tagName.compareTo("room_no_1") == 0) {
								seatInfo.roomNo1 = parser.nextText();
							} else if (tagName.compareTo("room_no_2") == 0) {
								seatInfo.roomNo2 = parser.nextText();
							} else if (tagName.compareTo("room_no_3") == 0) {
								seatInfo.roomNo3 = parser.nextText();
							} else if (tagName.compareTo("room_no_4") == 0) {
								parser.nextText();
							} else if (tagName.compareTo("room_no_5") == 0) {
								parser.nextText();
							} else if (tagName.compareTo("room_name_0") == 0) {
								parser.nextText();
							} else if (tagName.compareTo("room_name_1") == 0) {
								parser.nextText();
							} else if (tagName.compareTo("room_name_2") == 0) {
								parser.nextText();
							} else if (tagName.compareTo("room_name_3") == 0) {
								parser.nextText();
							} else if (tagName.compareTo("room_name_4") == 0) {
								parser.nextText();
							} else if (tagName.compareTo("room_name_5") == 0) {
								parser.nextText();
							} else if (tagName.compareTo("select_day_01") == 0) {
								seatInfo.selectDay1 = parser.nextText();
							} else if (tagName.compareTo("select_day_02") == 0) {
								seatInfo.selectDay2 = parser.nextText();
							} else if (tagName.compareTo("select_day_03") == 0) {
								seatInfo.selectDay3 = parser.nextText();
							} else if (tagName.compareTo("select_day_04") == 0) {
								seatInfo.selectDay4 = parser.nextText();
							} else if (tagName.compareTo("select_day_05") == 0) {
								seatInfo.selectDay5 = parser.nextText();
							} else if (tagName.compareTo("select_day_06") == 0) {
								seatInfo.selectDay6 = parser.nextText();
							} else if (tagName.compareTo("select_day_07") == 0) {
								seatInfo.selectDay7 = parser.nextText();
							} else if (tagName.compareTo("time_period") == 0) {
								roomSlot.time = parser.nextText();
							} else if (tagName.compareTo("time_period_arr_0") == 0) {
								roomSlot.slot1Status = parser.nextText();
							} else if (tagName.compareTo("time_period_arr_1") == 0) {
								roomSlot.slot2Status = parser.nextText();
							} else if (tagName.compareTo("time_period_arr_2") == 0) {
								roomSlot.slot3Status = parser.nextText();
							} else if (tagName.compareTo("time_period_arr_3") == 0) {
								roomSlot.slot4Status = parser.nextText();
							} else if (tagName.compareTo("time_period_arr_4") == 0) {
								parser.nextText();
							} else if (tagName.compareTo("time_period_arr_5") == 0) {
								parser.nextText();
							}
							break;
						}
						case XmlPullParser.END_TAG: {
							String tagName = parser.getName();

							if (tagName.compareTo("time_list") == 0) {
								seatInfo.timeList.add(roomSlot);
								roomSlot = new RoomSlot();
							}
						}
					}
					eventType = parser.next();
				}
			} catch (MalformedURLException e1) {
				Log.i("MIN", "1111");
				seatInfo = null;
				seatData = seatInfo;
				return seatInfo;
			} catch (XmlPullParserException e2) {
				Log.i("MIN", "2222");
				seatInfo = null;
				seatData = seatInfo;
				return seatInfo;
			} catch (SocketTimeoutException e3) {
				Log.i("MIN", "3");
				seatInfo = null;
				seatData = seatInfo;
				return seatInfo;
			} catch (IOException e4) {
				Log.i("MIN", "000");
				seatInfo = null;
				seatData = seatInfo;
				return seatInfo;
			}
			Log.i("MIN", "mResult : " + seatInfo.timeList.size());
			// Written on the worker thread; AsyncTask makes this write visible to onPostExecute,
			// which runs on the main thread and then sends the handler its message.
			seatData = seatInfo;
			return seatInfo;
		}

		/**
		 * Ignores the returned value, because the handler reads seatData directly.
		 */
		public final void onPostExecute(Object result) {

			try {
				handler.sendEmptyMessage(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Row clicks on the seat list are received but have no effect here.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
