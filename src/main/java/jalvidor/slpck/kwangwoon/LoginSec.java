/*
 * Drives the sign-in screen by checking the typed ID and password, then running a two-step
 * exchange through AuthRequest on background tasks. PreLoginTask sends the Base64 account ID, and
 * the cipherKey in its reply encrypts the password. checkPhoneAndLogin then reads and normalizes
 * the device phone number, asking for phone permission when needed. LoginTask sends the ID,
 * encrypted password, typed ID and number. Both tasks store their reply in the shared mResult
 * field and signal mHandler with a message code, so the handler always reads the reply stored
 * last. On success, finishLogin writes credentials and settings to the "preferences" store and
 * opens Main.
 */
package jalvidor.slpck.kwangwoon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.AuthRequest;
import app.messaging.AppComponent;

import jalvidor.slpck.kwangwoon.DismissListener;
import androidx.core.view.WindowCompat;
import ui.UserTypeChoiceListener;
import ui.UserTypeConfirmListener;

import jalvidor.model.LoginResult;

import util.AppUtil;
import util.CipherUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import androidx.core.view.ViewCompat;

/**
 * 로그인
 */
@SuppressWarnings("deprecation")
public class LoginSec extends Activity implements View.OnClickListener, View.OnFocusChangeListener
{
    /**
     * Always this activity; used as the Context and passed to the static finishLogin.
     */
    public LoginSec mActivity;
    /**
     * Account ID built by AppUtil.makeStudentId from the typed ID and mUserType; it is set only
     * when a login attempt starts.
     */
    public String mId;
    /**
     * Password encrypted with the pre-login cipherKey; set in mHandler case 2 before
     * checkPhoneAndLogin reads it.
     */
    public String mPwCipher;
    /**
     * Current auto-login choice; the icon only mirrors it through settingAutoLogin, and
     * finishLogin persists it.
     */
    public boolean mAutoLogin;

    /** 핸드폰 번호 */
    public String mCell;

    /**
     * Progress dialog shown while a task runs; several paths may dismiss it, so every dismiss is
     * null-guarded.
     */
    public ProgressDialog mProDia;
    /**
     * Message shown by the next showDialog; it must be set before the call because onCreateDialog
     * reads it when building.
     */
    public String mMsg;

    public SharedPreferences mPref = null;
    public InputMethodManager mIMM = null;

    /**
     * Reply from whichever AuthRequest ran last; written on the worker thread and read in mHandler
     * after onPostExecute.
     */
    public LoginResult mResult = null;

    public LinearLayout mLlId, mLlPw, mLlUserType;
    public EditText mEtId, mEtPw;
    public ImageView mIvAutoLogin, mIvLogin, mIvInfo;
    public TelephonyManager mTelephonyManager;

    public static final int DEFAULT_CODE = 0;

    /**
     * Parallel to USER_TYPE_CODES by index. The choice at index 3 and the one at index 4 both map
     * to code "9".
     */
    public final String[] USER_TYPES = {"학부생", "대학원생", "정보과학교육원", "교원", "직원", "기타"};
    public final String[] USER_TYPE_CODES = {"0", "1", "8", "9","9", "2"};
    public TextView mTvUserType = null;
    /**
     * Type code sent to makeStudentId; it starts as "0", the code for index 0.
     */
    public String mUserType = "0";
    public int mSelectedTypeIndex = 0;

    /**
     * Trimmed, space-free plain password, kept so finishLogin can store it.
     */
    public String mPw = "";
    /**
     * Auth key from a successful LoginTask reply, saved under "AUTH".
     */
    public String mAuthKey = "";
    public final String pushToken = "";

    /** 자동 로그인 설정 */
    public final void settingAutoLogin(boolean autoLogin){
        // Only the icon changes here; callers must update mAutoLogin themselves.
        if(autoLogin){
            mIvAutoLogin.setBackgroundResource(R.drawable.login_rightmemcon_o);
        } else {
            mIvAutoLogin.setBackgroundResource(R.drawable.login_rightmemcon_x);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // On API 30 and later the window draws behind the system bars, and the insets listener
        // below pads the root layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.LinearLayout1), new AppComponent(24));

        mActivity = this;
        mPref = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
        mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mLlId = (LinearLayout) findViewById(R.id.LoginSec_LinearLayout_Id);
        mLlPw = (LinearLayout) findViewById(R.id.LoginSec_LinearLayout_Password);

        mLlUserType = (LinearLayout) findViewById(R.id.LoginSec_LinearLayout_UserType);
        mTvUserType = (TextView) findViewById(R.id.LoginSec_TextView_UserType);

        mEtId = (EditText) findViewById(R.id.LoginSec_EditText_Id);
        mEtPw = (EditText) findViewById(R.id.LoginSec_EditText_Password);
        mEtId.setOnFocusChangeListener(this);
        mEtPw.setOnFocusChangeListener(this);

        mIvAutoLogin = (ImageView) findViewById(R.id.LoginSec_ImageView_AutoLogin);
        mIvLogin = (ImageView) findViewById(R.id.LoginSec_ImageView_Login);
        mIvInfo = (ImageView) findViewById(R.id.LoginSec_ImageView_Info);
        mIvLogin.setOnClickListener(this);
        mIvAutoLogin.setOnClickListener(this);
        mIvInfo.setOnClickListener(this);
        mLlUserType.setOnClickListener(this);

        mTelephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);

        // The saved auto-login flag is restored only when the network is available; otherwise
        // mAutoLogin stays false and the icon keeps its layout default.
        if(AppUtil.isNetworkAvailable(mActivity)){
            mAutoLogin = mPref.getBoolean("AUTOLOGIN", false);
            settingAutoLogin(mAutoLogin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LoginSec_LinearLayout_UserType:
                // Resets the selection so it matches the preselected index 0 passed to
                // setSingleChoiceItems below.
                mSelectedTypeIndex = 0;
                AlertDialog.Builder typeDialog = new AlertDialog.Builder(this);
                typeDialog.setTitle("신분 선택");

                DialogInterface.OnClickListener typeListener = new UserTypeChoiceListener(this);
                typeDialog.setSingleChoiceItems(USER_TYPES, 0, typeListener)
                        .setPositiveButton("확인", new UserTypeConfirmListener(this))
                        .setNegativeButton("취소", new DismissListener());
                typeDialog.show();
                break;

            case R.id.LoginSec_ImageView_Login:
                // Hides the keyboard for both fields before validation, so an error dialog is not
                // covered.
                mIMM.hideSoftInputFromWindow(mEtId.getWindowToken(), 0);
                mIMM.hideSoftInputFromWindow(mEtPw.getWindowToken(), 0);

                // Spaces are stripped everywhere, not just at the ends, so " ab c " becomes "abc".
                String inputId = mEtId.getText().toString().trim().replace(" ", "");
                // Base64 of an empty password is an empty string, so the empty check below still
                // catches a blank field.
                String encB64 = Base64.encodeToString(mEtPw.getText().toString().trim().replace(" ", "").getBytes(), Base64.NO_WRAP);
                if(inputId == null || inputId.equals("")) {
                    mMsg = "아이디를 입력하세요.";
                    showDialog(DEFAULT_CODE);
                } else if (encB64 == null || encB64.equals("")) {
                    mMsg = "비밀번호를 입력하세요.";
                    showDialog(DEFAULT_CODE);
                } else {
                    // With no network, the click does nothing further and no message is shown.
                    if(AppUtil.isNetworkAvailable(mActivity)){
                        mId = AppUtil.makeStudentId(inputId, mUserType);
                        Log.i("MyTag", "id: " + mId);

                        String input_id = Base64.encodeToString(mId.getBytes(), Base64.NO_WRAP);

                        // The progress dialog is indeterminate and cancelable; mHandler dismisses
                        // it when a task reports back.
                        mProDia = ProgressDialog.show(mActivity, "", getString(R.string.common_please_wait), true, true);
                        // The String[] is passed as the whole varargs array, which is why
                        // doInBackground can cast params straight to String[].
                        new PreLoginTask().execute(new String[]{input_id});
                    }
                }
                break;

            case R.id.LoginSec_ImageView_AutoLogin:
                if(mAutoLogin){
                    mAutoLogin = false;
                    settingAutoLogin(false);
                } else {
                    mAutoLogin = true;
                    settingAutoLogin(true);
                }
                break;

            case R.id.LoginSec_ImageView_Info:
                Intent infoIntent = new Intent(LoginSec.this, Information.class);
                infoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(infoIntent);
                break;
        }
    }

    @SuppressWarnings("rawtypes")
    public final class PreLoginTask extends AsyncTask
    {
        @Override
        @SuppressWarnings("unchecked")
        public final Object doInBackground(Object... params) {
            //params [0]:id
            final String[] args = (String[]) params;
            // The reply is stored in the shared field, not only returned, because mHandler reads
            // mResult rather than the result argument.
            mResult = (new AuthRequest(args[0])).execute();
            return mResult;
        }
        @Override
        public final void onPostExecute(Object result) {
            try{
                // Code 2 makes mHandler encrypt the password and move on to the phone lookup.
                mHandler.sendEmptyMessage(2);
            } catch(IllegalStateException e) {
                System.out.println("예외 발생");
            }
        }
    }
    @SuppressWarnings("rawtypes")
    public final class LoginTask extends AsyncTask
    {
        @Override
        @SuppressWarnings("unchecked")
        public final Object doInBackground(Object... params) {

            final String[] args = (String[]) params;
            // Arguments in order: Base64 account ID, encrypted password, Base64 typed ID, phone
            // number, matching startLoginTask.
            mResult = (new AuthRequest(args[0], args[1], args[2], args[3])).execute();
            return mResult;
        }
        @Override
        public final void onPostExecute(Object result) {
            try{
                // Code 1 makes mHandler check the login resultCode.
                mHandler.sendEmptyMessage(1);
            } catch(IllegalStateException e) {
                System.out.println("예외 발생");
            }
        }
    }

    /**
     * Requires mId, mPw and mCell to be non-null, since each one is Base64-encoded here.
     */
    public static void finishLogin(LoginSec activity) {
        if(activity.mProDia != null){ activity.mProDia.dismiss(); }

        AppUtil.putString(activity.mPref, "REAL_ID", Base64.encodeToString(activity.mId.getBytes(), Base64.NO_WRAP));
        AppUtil.putBoolean(activity.mPref, "AUTOLOGIN", activity.mAutoLogin);

        AppUtil.putString(activity.mPref, "REAL_PWD", Base64.encodeToString(activity.mPw.getBytes(), Base64.NO_WRAP));

        AppUtil.putString(activity.mPref, "TEL_NO", Base64.encodeToString(activity.mCell.getBytes(), Base64.NO_WRAP));

        final SharedPreferences.Editor e = activity.mPref.edit();
        // The auth key is written with a direct editor and commit, unlike the AppUtil helpers used
        // for the other keys.
        e.putString("AUTH", activity.mAuthKey);
        e.commit();

        // INPUT_ID stores the raw typed ID, while REAL_ID above stores the ID built by
        // makeStudentId.
        String input_id = Base64.encodeToString(activity.mEtId.getText().toString().trim().replace(" ", "").getBytes(), Base64.NO_WRAP);
        AppUtil.putString(activity.mPref, "INPUT_ID", input_id);

        final Intent i = new Intent(activity.mActivity, Main.class);
        // CLEAR_TOP plus finish() leaves Main in place of this screen, so Back does not return
        // here.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.finish();
    }

    /**
     * 핸드폰 번호 획득하고 인증 요청.
     * @param id Base64 인코딩된 계정
     */
    public final void checkPhoneAndLogin(String id) {
        boolean exception = false;
        String exception_msg = "";
        boolean canLogin = AppUtil.isNetworkAvailable(mActivity);
        // For this one exact typed ID the phone lookup and permission checks are skipped, and a
        // fixed cell value is sent.
        if(mEtId.getText().toString().trim().replace(" ", "").equals("2099000000")){
            if(canLogin){
                mCell = "01000000000";
                startLoginTask(id, this.mPwCipher, "01000000000");
            }
        } else {
            Log.i("PERM", "chkPermission ");
            boolean granted = true;
            String permission = Manifest.permission.READ_PHONE_STATE;
            String[] permStrings;

            // API 30 and later needs READ_PHONE_NUMBERS to read the line number; older versions
            // use READ_PHONE_STATE.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                permission = Manifest.permission.READ_PHONE_NUMBERS;
                permStrings = new String[]{permission};
            }else{
                permStrings = new String[]{permission};
            }

            if (mActivity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            if (granted == false) {
                // The request is asynchronous; onRequestPermissionsResult calls this method again
                // once the user answers.
                mActivity.requestPermissions(permStrings, 22);
            }
            if (granted) {
                try {
                    // Asks again for both permissions only when neither is held, then returns and
                    // waits for onRequestPermissionsResult.
                    if (mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                            && mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 22);
                        return;
                    }

                    mCell = mTelephonyManager.getLine1Number();

                    // A null, empty or "???"-prefixed number is rejected, and the message shows
                    // the raw value.
                    if (mCell == null || mCell.equals("") || mCell.startsWith("???")) {
                        exception = true;
                        exception_msg = "잘못된 휴대폰 번호입니다. (" + mCell + ")";
                        if (mCell == null) {
                            exception_msg = "잘못된 휴대폰 번호입니다. (null)";
                        }
                    }else{
                        mCell = mCell.replace(" ", "");
                        // Removes every non-digit, so "+82 10-1234-5678" becomes "821012345678".
                        mCell = mCell.replaceAll("[^\\d]","");

                        Log.i("SH", "cell_no:" + mCell);
                        // Drops the country code 82, so "821012345678" becomes "1012345678".
                        if (mCell.startsWith("82")) {
                            mCell = mCell.substring(2, mCell.length());
                            Log.i("SH", "cell_no82:" + mCell);
                        }

                        // A leading 1 gets its domestic 0 back, for example "1012345678" becomes
                        // "01012345678"; a number already starting with 0 is sent as is.
                        if (mCell.startsWith("1")) {
                            mCell = "0" + mCell;

                            Log.i("SH", "cell_no1:" + mCell);
                            if (canLogin) {
                                startLoginTask(id, this.mPwCipher, mCell);
                            }
                        } else if (mCell.startsWith("0")) {
                            Log.i("SH", "cell_no0:" + mCell);
                            if (canLogin) {
                                startLoginTask(id, this.mPwCipher, mCell);
                            }
                        } else {
                            // Any other leading digit is rejected and reported through the shared
                            // dialog below.
                            exception = true;
                            exception_msg = "잘못된 휴대폰 번호입니다. (" + mCell + ")";
                        }
                    }
                } catch (Exception e) {
                    // A failure here, such as a SecurityException from getLine1Number, is shown
                    // through the default dialog.
                    mMsg = e.getMessage();
                    showDialog(DEFAULT_CODE);
                }
            }

            // Errors are collected while parsing and shown once at the end, so only one dialog
            // appears.
            if (exception == true) {
                exception = false;
                mMsg = exception_msg;
                showDialog(DEFAULT_CODE);
            }
        }
    }

    public final void startLoginTask(String userId, String userPwd128, String cell) {
        // The typed ID is read again from the field, so editing it while the first task runs
        // changes what is sent.
        String input_id = Base64.encodeToString(mEtId.getText().toString().trim().replace(" ", "").getBytes(), Base64.NO_WRAP);

        String[] param = {userId, userPwd128, input_id, cell};
        new LoginTask().execute(param);
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg)
        {
            // Every message code first closes the progress dialog.
            if(mProDia != null){
                mProDia.dismiss();
            }
            // A missing reply restarts the app whatever the code.
            if(mResult != null) {
                if (msg.what == 0) {
                    finishLogin(mActivity);

                } else if (msg.what == 1) {
                    //loginTask실행 결과
                    String resultCode = mResult.resultCode;
                    String message = mResult.message;

                    if(resultCode != null)
                    {
                        // Only resultCode "0" counts as success. Any other code shows the server
                        // message, and a null code restarts the app.
                        if (resultCode.equals("0")) {
                            mAuthKey = mResult.authKey;
                            finishLogin(mActivity);
                        } else {
                            mMsg = message;
                            showDialog(DEFAULT_CODE);
                        }
                    }else{
                        AppUtil.restartApp(mActivity);
                    }

                } else if (msg.what == 2) {
                    //loginTask실행 결과
                    String cipherKey = mResult.cipherKey;
                    String id = mId;
                    //비밀번호 " " 공백 제거
                    String pwd = mEtPw.getText().toString().trim().replace(" ", "");
                    Log.i("SH", "ID : " + id);

                    try {
                        String userId = Base64.encodeToString(id.getBytes(), Base64.NO_WRAP);
                        mPwCipher = CipherUtil.encrypt(pwd, cipherKey);
                        // The plain password is kept for finishLogin, which stores it.
                        mPw= pwd;

                        // 핸드폰 번호 갱신 및 전달
                        checkPhoneAndLogin(userId);

                    } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                        System.out.println("예외 발생");
                        // Crypto and other failures are both reported as a network error, and no
                        // login is attempted.
                        AppUtil.showNetworkError(mActivity);
                    } catch (Exception e) {
                        System.out.println("예외 발생");
                        AppUtil.showNetworkError(mActivity);
                    }
                } else if (msg.what == 3) {
                    //loginTask실행 결과
                    if (mProDia != null){ mProDia.dismiss(); }
                    if (mResult != null) {
                        // Success saves pushToken under "token" before finishing the login. Code
                        // "1" shows the server message; any other code shows a fixed retry notice.
                        if (mResult.resultCode.equals("0")) {
                            SharedPreferences.Editor e = mPref.edit();
                            e.putString("token", pushToken);
                            e.commit();

                            finishLogin(mActivity);
                        } else {
                            String alertMsg = "알림서비스 등록 신청에 실패했습니다.\n로그인 다시 시도하여주세요.";

                            if (mResult.resultCode.equals("1")) {
                                alertMsg = mResult.message;
                            }
                            AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
                            ab.setMessage(alertMsg).setPositiveButton("확인", new DismissListener()).create().show();
                        }
                    } else {
                        AppUtil.restartApp(mActivity);
                    }
                }
            } else {
                AppUtil.restartApp(mActivity);
            }
        }
    };

    /** 알림 다이얼로그 생성 */
    @Deprecated
    @Override
    public final Dialog onCreateDialog(int id)
    {
        final Dialog dialog;
        final String confirmString = getString(R.string.common_confirm);
        switch (id) {
            case DEFAULT_CODE:
                dialog = new AlertDialog.Builder(LoginSec.this)
                        .setMessage(mMsg)
                        .setPositiveButton(confirmString, new DialogInterface.OnClickListener(){
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeDialog(DEFAULT_CODE);
                            }
                        })
                        .create();
                break;
            case 1:
                // Same as DEFAULT_CODE, except that confirming also closes this activity.
                dialog = new AlertDialog.Builder(LoginSec.this)
                        .setMessage(mMsg)
                        .setPositiveButton(confirmString, new DialogInterface.OnClickListener(){
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeDialog(1);
                                finish();
                            }
                        })
                        .create();
                break;
            default:
                dialog = null;
        }
        // Dismissed with Back too, the dialog is removed, so the next showDialog builds it with the new mMsg.
        if (dialog != null) dialog.setOnDismissListener(d -> removeDialog(id));

        return dialog;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 22 is the request code used in checkPhoneAndLogin.
        if(requestCode == 22) {
            boolean granted = true;
            // One denial is enough to close the screen. An empty grantResults array leaves granted
            // true and retries the phone lookup.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if(granted == false){
                LoginSec.this.finish();
            }else{
                // Rebuilds the Base64 account ID from mId, because the original argument was not
                // kept.
                checkPhoneAndLogin( Base64.encodeToString(mId.getBytes(), Base64.NO_WRAP));
            }
        }
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Field backgrounds use the active style when focused or filled, and the inactive style
        // only when unfocused and empty.
        switch (v.getId()) {
            case R.id.LoginSec_EditText_Id:
                if(hasFocus){
                    mLlId.setBackgroundResource(R.drawable.login_input_bg1);
                } else {
                    String id = mEtId.getText().toString();
                    if(id.equals("")){
                        mLlId.setBackgroundResource(R.drawable.login_input_bg0);
                    } else {
                        mLlId.setBackgroundResource(R.drawable.login_input_bg1);
                    }
                }
                break;
            case R.id.LoginSec_EditText_Password:
                if(hasFocus){
                    mLlPw.setBackgroundResource(R.drawable.login_input_pw_bg1);
                } else {
                    String pw = mEtPw.getText().toString();
                    if(pw.equals("")){
                        mLlPw.setBackgroundResource(R.drawable.login_input_pw_bg0);
                    } else {
                        mLlPw.setBackgroundResource(R.drawable.login_input_pw_bg1);
                    }
                }
                break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // Back dismisses any progress dialog, turns the PUSH preference off and closes the
            // screen; the key is reported as handled.
            case KeyEvent.KEYCODE_BACK:
                if(mProDia != null) {
                    mProDia.dismiss();
                }

                // 뒤로가기 버튼 클릭시 PUSH 설정 false
                AppUtil.putBoolean(mPref, "PUSH", false);
                finish();
                break;
            default:
                // Other keys go to the default handling, and its return value is passed on.
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
