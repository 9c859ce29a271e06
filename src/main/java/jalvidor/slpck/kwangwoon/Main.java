/*
 * Main menu screen: nine image buttons open other screens, open external pages in a browser, or
 * log out. On each resume, if the network is up, VersionCheckTask posts the installed version name
 * and the stored id to a server and reads result_code and result_msg from the XML reply.
 * versionHandler then shows either a forced-update dialog or starts push registration. Push
 * registration runs requestPushToken, then PushKeyTask, then resultHandler, which saves the token
 * only when the server answers "0". The static fields prefs, activity, realId, pushToken and
 * pushResult carry state between these steps; onCreate sets the first three before onResume starts
 * any task.
 */
package jalvidor.slpck.kwangwoon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import androidx.core.view.WindowCompat;

import jalvidor.model.LoginResult;

import util.AppUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.auth.PushRequest;

public class Main extends Activity implements View.OnClickListener {

	/**
	 * Static so that the static tasks and handlers can read it; stays null until a Main has run
	 * onCreate.
	 */
	public static SharedPreferences prefs;

	public ImageView idCardButton;
	public ImageView roomListButton;
	public ImageView mySeatButton;
	public ImageView studyRoomButton;
	public ImageView noticeButton;
	public ImageView messageButton;
	public ImageView logoutButton;
	public ImageView websiteButton;
	public ImageView seatListButton;
	/**
	 * The latest Main instance, used by the static code to show dialogs and network errors.
	 */
	public static Main activity;

	/**
	 * Login id read from "REAL_ID" in onCreate and sent with both server requests; empty when
	 * nothing is stored.
	 */
	public static String realId = "";

	
	// 버전체크시
	public String appVersion = "";
	public String dialogMessage;	//다이얼로그 표시시 메세지를 담는다.
	/**
	 * Written on the background thread by VersionCheckTask and read on the main thread by
	 * versionHandler; a null versionResult means the request or the parsing failed.
	 */
	public PushRequest versionRequest = null ;
	public LoginResult versionResult = null;

	/**
	 * Token being registered; resultHandler copies it into prefs "token" only after the server
	 * confirms it.
	 */
	public static String pushToken = "";

	/**
	 * Outcome of the latest PushKeyTask; null after a network or parse failure.
	 */
	public static LoginResult pushResult = null;

	@Override
	public final void onResume() {
		super.onResume();

		//업데이트 체크여부 확인한다.
		if (AppUtil.isNetworkAvailable(this)) {
			// 버전체크 스레드 시작.
			PackageInfo pi = null;
			try {
				// If the package lookup fails, appVersion keeps its earlier value, which is "" the
				// first time.
				pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				this.appVersion = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}

			if (AppUtil.isNetworkAvailable(this)) {
				VersionCheckTask task = new VersionCheckTask();
				task.execute();
			}
		}

		// 알림이 꺼져 있으면 알림 권한을 요청한다.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
			boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();
			if(!isNotificationEnabled){
				try{
					// Asks only while the activity is not finishing, the permission is not
					// granted, and Android does not want a rationale shown, so the dialog does not
					// reappear after the user has declined. The result comes back with request
					// code 1020.
					boolean shouldRequest = !this.isFinishing() && ContextCompat.checkSelfPermission(this,Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && !this.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
					if (shouldRequest)
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1020);
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("MyTag","Main");
		Log.i("MyTag","heap:"+Runtime.getRuntime().maxMemory()); // 최대 힙 크기

		setContentView(R.layout.main);

		// From Android R on, content is drawn behind the system bars, and the insets listener
		// below adds matching padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		}
		// 시스템 바 영역만큼 패딩을 준다.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainBigLayout), (v, insets) -> {
			// Pads mainBigLayout by the status and navigation bar sizes so the menu is not hidden
			// under them; returning insets lets child views still see them.
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
			return insets;
		});

		// Set before any task starts, because the static handlers use it as their Context.
		activity = this;

		prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);

		realId = prefs.getString("REAL_ID", "");

		this.idCardButton = (ImageView) this.findViewById(R.id.idcard);
		this.roomListButton = (ImageView) this.findViewById(R.id.roomList);
		this.mySeatButton = (ImageView) this.findViewById(R.id.mySeat);
		this.studyRoomButton = (ImageView) this.findViewById(R.id.studyRoom);
		this.noticeButton = (ImageView) this.findViewById(R.id.notice);
		this.messageButton = (ImageView) this.findViewById(R.id.message);
		this.logoutButton = (ImageView) this.findViewById(R.id.exitButton);
		this.websiteButton = (ImageView) this.findViewById(R.id.btnWebsite);
		this.seatListButton = (ImageView) this.findViewById(R.id.btnSeatList);

		this.idCardButton.setOnClickListener(this);
		this.roomListButton.setOnClickListener(this);
		this.mySeatButton.setOnClickListener(this);
		this.studyRoomButton.setOnClickListener(this);
		this.noticeButton.setOnClickListener(this);
		this.messageButton.setOnClickListener(this);
		this.logoutButton.setOnClickListener(this);
		this.websiteButton.setOnClickListener(this);
		this.seatListButton.setOnClickListener(this);
	}

	@Override
	@Deprecated
	public final Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		String confirm = this.getString(R.string.btn_confirm);

		switch (id) {
			case 0:
				dialog = new AlertDialog.Builder(this).setMessage(this.dialogMessage).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Main.this.removeDialog(0);
					}
				}).create();
				break;
			case 1:
				//강제 업데이트 안내. 확인시 마켓으로 이동하고 화면을 종료한다.
				dialog = new AlertDialog.Builder(this).setMessage(this.dialogMessage).setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens this app's store page, then finishes so the old version stays out
						// of use.
						Uri marketUri = Uri.parse("market://details?id=jalvidor.slpck.kwangwoon");
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
						Main.this.startActivity(marketIntent);
						Main.this.finish();
						dialog.dismiss();
						Main.this.removeDialog(1);
					}
				}).create();
				break;
			case 2:
				dialog = new AlertDialog.Builder(this).setMessage(this.dialogMessage).setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Main.this.removeDialog(2);
						// Consent leads to token registration.
						Main.requestPushToken();
					}
				}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Main.this.removeDialog(2);
						// Declining closes the menu, matching the message that the app can't be
						// used without notifications.
						Main.this.finish();
					}
				}).create();
				break;
		}
		return dialog;
	}

	/**
	 * Fetches the current FCM token and sends it to the server when none is stored yet or the
	 * stored one differs. resultHandler stores it once the server confirms.
	 */
	public static void requestPushToken() {
		// Example: stored "abc" and new "abc" sends nothing; new "xyz" sends "xyz", and it is
		// stored only after resultHandler sees success, so a failed send is retried on the next
		// resume. A failed Firebase task returns silently, while a null token shows a network
		// error.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener( task ->  {
			if (!task.isSuccessful()) {
				return;
			}
			// 새로운 fcm token을 서버에 전달한다.
			String newToken = task.getResult();
			if(newToken != null) {
				String oldToken = prefs.getString("token", "");
				if (!TextUtils.isEmpty(oldToken)) {
					if (!oldToken.equals(newToken)) {
						pushToken = newToken;
						Main.PushKeyTask localPushKeyTask = new Main.PushKeyTask();
						// Argument order is id, then token, matching PushRequest(0, params[0],
						// params[1]) in PushKeyTask.
						localPushKeyTask.execute(new String[]{Main.realId, newToken});
					}
				} else {
					//저장된 token이 없으면 newToken값을 서버에 등록한다.
					pushToken = newToken;
					Main.PushKeyTask localPushKeyTask = new Main.PushKeyTask();
					localPushKeyTask.execute(new String[]{Main.realId, newToken});
				}
			} else {
				AppUtil.showNetworkError(activity);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each screen is started with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance on the back
		// stack is brought forward and the activities above it are closed.
		switch (v.getId()) {
			case R.id.idcard:
				intent = new Intent(activity, IdCard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				break;
			case R.id.studyRoom:
				intent = new Intent(activity, StudyRoomMap.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				break;
			case R.id.roomList:
				intent = new Intent(activity, Roomlist.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				break;
			case R.id.mySeat:
				intent = new Intent(activity, MySeat.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				break;
			case R.id.notice:
				intent = new Intent(activity, Notice.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				break;
			case R.id.message:		//메세지
				intent = new Intent(activity, MessageView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				break;
			case R.id.exitButton:	//로그아웃. 저장된 로그인 정보를 초기화한다.
				AppUtil.putBoolean(prefs, "AUTOLOGIN", false);
				AppUtil.putString(prefs, "REAL_ID", "");
				AppUtil.putString(prefs, "REAL_PWD", "");
				AppUtil.putString(prefs, "AUTH", "");
				intent = new Intent(Main.this, LoginSec.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				// Finishing means Back from the login screen can't return to the menu. The stored
				// push "token" is left in place.
				this.finish();
				break;
			case R.id.btnWebsite:
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://portal.school.example/"));
					startActivity(i);
				}
				break;
			case R.id.btnSeatList:		//현재 좌석 상황 보여줌.
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://203.0.113.11/actions/ApiList?cmd=list_pcseat"));
					startActivity(i);
				}
				break;
			// Any clicked view not listed above gets dialog 0 with a "not ready" message.
			default:
				this.dialogMessage = "서비스 준비중입니다.";
				this.showDialog(0);
				break;
		}
	}

	/**
	 * Sends request type 1 with realId and appVersion, and keeps both the request and the parsed
	 * result in Main's fields.
	 */
	public final class VersionCheckTask extends AsyncTask<String, Object, LoginResult> {

		@Override
		public final LoginResult doInBackground(String... params) {
			LoginResult result = null;
			try {
				versionRequest = new PushRequest(1,  Main.realId, appVersion);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			PushRequest request = versionRequest;
			request.result = new LoginResult();
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("https://mobileid.school.example/mobile/MA/xml_app_version_check.php").openConnection();
				connection.setDefaultUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				// Five-second connect and read limits. A timeout is an IOException, so it ends in
				// the catch below with a null result.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
				writer.write(request.params.toString());
				writer.flush();
				connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
				StringBuilder builder = new StringBuilder();
				// Lines are joined without separators, which the XML parser tolerates.
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					builder.append(line);
				}
				request.resultString = builder.toString();
				Log.i("MIN", "resultString : " + request.resultString);
				connection.disconnect();
				// 응답 xml에서 result_code와 result_msg를 읽는다.
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(request.resultString));
				// Walks every parse event and keeps only the text of result_code and result_msg
				// start tags; other tags are skipped, and a missing tag leaves that field unset.
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					if (eventType != XmlPullParser.START_TAG) {
						if (eventType == XmlPullParser.END_TAG) {
							parser.getName();
						}
					} else {
						String name = parser.getName();
						if (name.compareTo("result_code") == 0) {
							request.result.resultCode = parser.nextText();
						} else if (name.compareTo("result_msg") == 0) {
							request.result.message = parser.nextText();
						}
					}
				}
				result = request.result;
			} catch (XmlPullParserException | IOException e) {
				// 실패시 결과는 null
			}
			// Stored in the field because versionHandler reads versionResult, not the value passed
			// to onPostExecute.
			versionResult = result;
			return result;

		}

		@Override
		public final void onPostExecute(LoginResult results) {
			try {
				// Hands off to versionHandler with message 0; onPostExecute already runs on the
				// main thread.
				versionHandler.sendEmptyMessage(0);
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressLint("HandlerLeak")
	public final Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (Main.this.versionResult != null) {
					//1. 신규버전 있음 
					if (versionResult.resultCode.equals("1")) {
						dialogMessage = "업데이트가 있습니다.\n새 버전으로 업데이트 해주세요.";
						Main.this.showDialog(1);
					} else {
						// This local shadows the static pushToken and holds the stored token. When
						// it is empty, the user is asked for consent first; otherwise
						// requestPushToken resends only if the token has changed.
						String pushToken = prefs.getString("token","");
						if(TextUtils.isEmpty(pushToken)) {
							dialogMessage = "알림 서비스를 받으시겠습니까? \n알림 서비스 미 신청시 어플을 \n사용하실 수 없습니다.";
							Main.this.showDialog(2);
						} else {
							requestPushToken();
						}
					}
				} else {
					AppUtil.showNetworkError(activity);
				}
			}
		}
	};


	/**
	 * Static so that the static requestPushToken can create it. It sends request type 0 with
	 * params[0] as the id and params[1] as the token.
	 */
	public static final class PushKeyTask extends AsyncTask<String, Object, LoginResult> {

		@Override
		public final LoginResult doInBackground(String... params) {
			LoginResult result = null;

			PushRequest request = null;
			try {
				request = new PushRequest(0, params[0],params[1]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			request.result = new LoginResult();
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("https://mobileid.school.example/mobile/MA/xml_pushkey_insert.php").openConnection();
				connection.setDefaultUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
				writer.write(request.params.toString());
				writer.flush();
				connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
				StringBuilder builder = new StringBuilder();
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					builder.append(line);
				}
				request.resultString = builder.toString();
				Log.i("StoreInfo", "resultString : " + request.resultString);
				connection.disconnect();
				// 응답 xml에서 result_code와 result_msg를 읽는다.
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(request.resultString));
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					if (eventType != XmlPullParser.START_TAG) {
						if (eventType == XmlPullParser.END_TAG) {
							parser.getName();
						}
					} else {
						String name = parser.getName();
						if (name.compareTo("result_code") == 0) {
							request.result.resultCode = parser.nextText();
						} else if (name.compareTo("result_msg") == 0) {
							request.result.message = parser.nextText();
						}
					}
				}
				result = request.result;
			} catch (MalformedURLException e) {
				Log.i("MIN", "1111");
			} catch (XmlPullParserException e) {
				Log.i("MIN", "2222");
			} catch (SocketTimeoutException e) {
				Log.i("MIN", "3");
			} catch (IOException e) {
				Log.i("MIN", "000");
			}
			// Published for resultHandler, which reads this static field instead of the
			// onPostExecute argument.
			pushResult = result;
			return result;

		}

		@Override
		public final void onPostExecute(LoginResult results) {
			try {
				resultHandler.sendEmptyMessage(0);
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}
	@SuppressLint("HandlerLeak")
	public static final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (pushResult != null) {
					String alertMsg = "";
					if (pushResult.resultCode.equals("0")) {
						// 등록 성공시 token을 저장한다.
						SharedPreferences.Editor editor = Main.prefs.edit();
						editor.putString("token", Main.pushToken);
						// Saving only on success keeps the stored token different from the current
						// one after a failure, so requestPushToken tries again later.
						editor.commit();
					} else {
						alertMsg = "알림서비스 등록 신청에 실패했습니다.\n잠시 후 다시 신청해 주세요.";
						if (pushResult.resultCode.equals("1")) {
							alertMsg = pushResult.message;
						}

						new AlertDialog.Builder(activity).setMessage(alertMsg).setPositiveButton("확인", new DismissListener()).create().show();
					}
				} else {
					AppUtil.showNetworkError(activity);
				}
			}
		}
	};

}
