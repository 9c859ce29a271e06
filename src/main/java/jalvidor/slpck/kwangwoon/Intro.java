/*
 * Runs the splash and auto-login flow that decides whether the user goes to Main or to the
 * LoginSec login screen. Each resume plays the splash animation, unless a permission answer has
 * just arrived. When the animation ends with a network available, an ID whose decoded form starts
 * with "7" is stopped by dialog 2; any other ID goes to checkPermissions, which may read the phone
 * number before calling autoLogin. autoLogin either clears the stored credentials and opens
 * LoginSec, or starts IdCheckTask. Both tasks write the shared loginResult field and post a
 * message code to IntroHandler: 3 encrypts the password with the returned cipher key and starts
 * LoginTask, and 1 stores the auth key and opens Main, or clears the credentials and returns to
 * LoginSec.
 */
package jalvidor.slpck.kwangwoon;

import app.auth.AuthRequest;
import app.messaging.AppComponent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;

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

public class Intro extends Activity implements AnimationListener {
    public Animation splashAnimation;
    public ImageView logoView;
    /**
     * Set in onCreate and used as the Context for network checks and error displays from the
     * handler and the callbacks.
     */
    public static Intro instance;
    public SharedPreferences prefs = null;
    public String realId;
    /**
     * Holds three forms over the flow: the Base64 text from preferences, the decoded text after
     * autoLogin, then the encrypted text that the message 3 branch assigns before LoginTask reads
     * it.
     */
    public String realPwd;

    public LoginResult loginResult = null;
    public String dialogMessage = null;

    /**
     * Stays empty unless checkPermissions sets it. In the message 3 branch, an empty or null
     * number ends in dialog 1 unless realId equals the fixed test value.
     */
    public String phoneNumber = "";
    public TelephonyManager telephonyManager;
    public String authKey = "";
    public String inputId = "";
    /**
     * Set when a permission answer arrives. onRequestPermissionsResult has then gone on with the
     * flow, so the resume that follows the permission dialog does not replay the splash.
     */
    public boolean permissionAnswered = false;

    public final class LoginTask extends AsyncTask<String, String, LoginResult> {
        public LoginResult doInBackground(String... params) {
            loginResult = new LoginResult();
            // The request takes the activity fields instead of params. By this point realPwd
            // already holds the encrypted value.
            return loginResult = new AuthRequest(realId, realPwd, inputId, phoneNumber).execute();
        }

        public void onPostExecute(LoginResult result) {
            try {
                // Message 1 selects the login-result branch in IntroHandler, which reads
                // loginResult, not result.
                handler.sendEmptyMessage(1);
            } catch (IllegalStateException localIllegalStateException) {
                System.out.println("예외 발생");
            }
        }
    }

    public final class IdCheckTask extends AsyncTask<String, String, LoginResult> {
        public LoginResult doInBackground(String... params) {
            // params[0] is the REAL_ID string exactly as autoLogin read it from preferences.
            loginResult = new AuthRequest(params[0]).execute();
            return loginResult;
        }

        public void onPostExecute(LoginResult result) {
            try {
                // Code 3 selects the id-check branch, which needs the cipherKey in loginResult.
                handler.sendEmptyMessage(3);
            } catch (IllegalStateException localIllegalStateException) {
                System.out.println("예외 발생");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_intro), new AppComponent(23));

        // Assigned before anything else runs, because the next line and the later callbacks use it
        // as their Context.
        instance = this;
        prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        telephonyManager = (TelephonyManager)instance.getSystemService(Context.TELEPHONY_SERVICE);
        logoView = (ImageView)findViewById(R.id.image_logo);
        // The animation's end starts the rest of the flow in onAnimationEnd.
        splashAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_anim);
        splashAnimation.setAnimationListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!permissionAnswered) logoView.startAnimation(splashAnimation);
        // Cleared so that every later ordinary resume plays the splash again.
        permissionAnswered = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 22 is handled; both requestPermissions calls in checkPermissions use
        // it.
        switch (requestCode) {
            case 22:
                Log.i("MIN", "onRequestPermissionsResult");
                permissionAnswered = true;
                boolean anyDenied = false;
                // Any denial closes the app. An empty grantResults, as from a cancelled request,
                // leaves anyDenied false, so checkPermissions runs again.
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) {
                        anyDenied = true;
                    }
                }
                Log.i("MIN", "chkFlag : " + anyDenied);
                if (anyDenied)
                    finish();
                else
                    checkPermissions();
                break;
        }
    }

    @SuppressLint("MissingPermission")
    public final void checkPermissions() {
        AppUtil.isNetworkAvailable(instance);
        boolean isAuto = this.prefs.getBoolean("AUTOLOGIN", false);
        this.realId = this.prefs.getString("REAL_ID", "");
        this.realPwd = this.prefs.getString("REAL_PWD", "");
        this.inputId = this.prefs.getString("INPUT_ID", "");
        // The decoded form is used only for the test-account comparison below.
        String id = new String(Base64.decode(this.realId, Base64.DEFAULT));
        // The phone number is looked up only when auto login is on. Otherwise the flow goes
        // straight to autoLogin, which then sends the user to LoginSec.
        if (!((!isAuto) || (this.realId == null) || (this.realPwd == null))) {
            // Test account uses a fixed phone number
            if (id.equals("20000000000")) {
                this.phoneNumber = "01000000000";
            } else {
                Log.i("MIN", "chkPermission ");
                String[] permissions = new String[1];
                // API 30 and above asks for READ_PHONE_NUMBERS; older versions ask for
                // READ_PHONE_STATE.
                permissions[0] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE;
                boolean permissionGranted = checkCallingOrSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED;
                // The request is asynchronous, so the flow stops here and the permission result
                // calls checkPermissions again.
                if (!permissionGranted) {
                    requestPermissions(permissions, 22);
                    return;
                }
                if (permissionGranted) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 22);
                        return;
                    }
                    // getLine1Number may return null or an empty string. The message 3 branch
                    // turns either case into the invalid-number dialog.
                    this.phoneNumber = telephonyManager.getLine1Number();
                }
            }
        }
        // Reached for the test account, when auto login is off, or once the phone number has been
        // read.
        autoLogin();
    }

    public final void autoLogin() {
        // Preferences are read again because this method also runs from the message 2 branch, not
        // only after checkPermissions.
        boolean isAuto = this.prefs.getBoolean("AUTOLOGIN", false);
        this.realId = this.prefs.getString("REAL_ID", "");
        this.realPwd = this.prefs.getString("REAL_PWD", "");
        this.inputId = this.prefs.getString("INPUT_ID", "");
        // The stored password is Base64 text. Decoding it here gives the plain text that the
        // handler later encrypts with the server's cipher key.
        this.realPwd = new String(Base64.decode(this.realPwd, Base64.NO_WRAP));

        // When auto login is off, the stored credentials and auth key are wiped and LoginSec
        // replaces this screen.
        if ((!isAuto) || (this.realId == null)) {
            AppUtil.putBoolean(this.prefs, "AUTOLOGIN", false);
            AppUtil.putString(this.prefs, "REAL_ID", "");
            AppUtil.putString(this.prefs, "REAL_PWD", "");
            AppUtil.putString(this.prefs, "AUTH", "");
            Intent localIntent;
            localIntent = new Intent(this, LoginSec.class);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(localIntent);
            finish();
        } else {
            // The ID check reply supplies the cipher key that the message 3 branch needs.
            new IdCheckTask().execute(this.realId);
        }
    }

    @SuppressLint("HandlerLeak")
    public final IntroHandler handler = new IntroHandler();
    final class IntroHandler extends Handler {
        public void handleMessage(Message msg) {
            // Only the message 1 branch uses this intent.
            Intent intent = new Intent();
            // A null loginResult shows the network error for every message code.
            if (loginResult != null) {
                if (msg.what == 3) {
                    if (loginResult == null) {
                        AppUtil.showNetworkError(instance);
                    } else {
                        // Each ID check reply carries its own key, which the next line uses to
                        // encrypt the password.
                        String cipherKey = loginResult.cipherKey;
                        Log.i("MyTag", "id: " + realId);
                        try {
                            realPwd = CipherUtil.encrypt(realPwd, cipherKey);
                            if (realId.equals("20000000000")) {
                                new LoginTask().execute(realId, realPwd);
                            } else {
                                // A number is accepted only if it is non-null, non-empty and does
                                // not begin with "???".
                                if ((phoneNumber != null) && (!phoneNumber.equals("")) && (!phoneNumber.startsWith("???"))) {
                                    phoneNumber = phoneNumber.replaceAll(" ", "");
                                    // Keeps only the digits. For example, "+82 10-1234-5678"
                                    // becomes "821012345678".
                                    phoneNumber = phoneNumber.replaceAll("[^\\d]","");
                                    Log.i("SH", "cell_no:" + phoneNumber);
                                    // Strip the country code
                                    if (phoneNumber.startsWith("82")) {
                                        phoneNumber = phoneNumber.substring(2, phoneNumber.length());
                                        Log.i("SH", "cell_no82:" + phoneNumber);
                                    }

                                    if (phoneNumber.startsWith("1")) {
                                        phoneNumber = "0" + phoneNumber;
                                        Log.i("SH", "cell_no1:" + phoneNumber);
                                        new LoginTask().execute(realId, realPwd);
                                    } else if (phoneNumber.startsWith("0")) {
                                        Log.i("SH", "cell_no0:" + phoneNumber);
                                        new LoginTask().execute(realId, realPwd);
                                    } else {
                                        // Any other leading digit is rejected, and dialog 1 closes
                                        // the activity when it is confirmed.
                                        dialogMessage = "잘못된 휴대폰 번호입니다. (" + phoneNumber + ")";
                                        showDialog(1);
                                        return;
                                    }
                                } else {
                                    if (phoneNumber == null) dialogMessage = "잘못된 휴대폰 번호입니다. (null)";
                                    else dialogMessage = "잘못된 휴대폰 번호입니다. (" + phoneNumber + ")";
                                    showDialog(1);
                                    return;
                                }
                            }
                        } catch (UnsupportedEncodingException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                            System.out.println("예외 발생");
                            AppUtil.showNetworkError(instance);
                        } catch (Exception e) {
                            System.out.println("예외 발생");
                            AppUtil.showNetworkError(instance);
                        }
                    }
                } else if (msg.what == 1) {
                    // The login reply: result code "0" or "2" counts as success, and any other
                    // non-null code counts as a rejection.
                    String result = loginResult.resultCode;
                    authKey = loginResult.authKey;
                    if (result != null) {
                        if (result.equals("0") || result.equals("2")) {
                            intent.setClass(Intro.this, Main.class);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("AUTH", authKey);
                            // commit writes synchronously, so AUTH is stored before Main starts
                            // and reads it.
                            editor.commit();
                        } else {
                            // On rejection, the server message is shown and the stored credentials
                            // are wiped, so the next launch does not try auto login again.
                            Toast.makeText(Intro.this, loginResult.message, Toast.LENGTH_LONG).show();
                            intent.setClass(Intro.this, LoginSec.class);
                            AppUtil.putBoolean(prefs, "AUTOLOGIN", false);
                            AppUtil.putString(prefs, "REAL_ID", "");
                            AppUtil.putString(prefs, "REAL_PWD", "");
                            AppUtil.putString(prefs, "AUTH", "");
                        }

                        // CLEAR_TOP together with finish keeps Intro off the back stack once the
                        // user moves on.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        AppUtil.showNetworkError(instance);
                    }
                } else if (msg.what == 2) {
                    String result = loginResult.resultCode;
                    String message = loginResult.message;
                    if (result == null) {
                        AppUtil.showNetworkError(instance);
                    } else if (!result.equals("0")) {
                        dialogMessage = message;
                        showDialog(0);
                    } else if (AppUtil.isNetworkAvailable(instance)) {
                        autoLogin();
                    }
                }
            } else {
                AppUtil.showNetworkError(instance);
            }
        }
    }

    @Override
    @Deprecated
    public final Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener listener;
        // All three dialogs share this button label.
        String buttonText = getString(R.string.d_button);

        switch (id) {
            case 0:
                builder = new AlertDialog.Builder(this);
                listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dlg, int whichButton) {
                        dlg.dismiss();
                        // showDialog caches the dialogs it creates, and removeDialog drops the
                        // cached one. The next showDialog then rebuilds it with the current
                        // dialogMessage.
                        removeDialog(0);
                    }
                };

                return builder.setMessage(dialogMessage)
                        .setPositiveButton(buttonText, listener).create();
            case 1:
                builder = new AlertDialog.Builder(this);
                listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dlg, int whichButton) {
                        dlg.dismiss();
                        removeDialog(1);
                        // Dialog 1 reports an invalid phone number, and confirming it closes the
                        // app's entry screen.
                        finish();
                    }
                };

                return builder.setMessage(dialogMessage)
                        .setPositiveButton(buttonText, listener).create();
            case 2:
                builder = new AlertDialog.Builder(this);
                listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dlg, int whichButton) {
                        dlg.dismiss();
                        removeDialog(2);
                        // Confirming dialog 2 wipes the stored credentials and sends the user to
                        // LoginSec.
                        AppUtil.putBoolean(prefs, "AUTOLOGIN", false);
                        AppUtil.putString(prefs, "REAL_ID", "");
                        AppUtil.putString(prefs, "REAL_PWD", "");
                        AppUtil.putString(prefs, "AUTH", "");
                        Intent localIntent = new Intent(Intro.this, LoginSec.class);
                        localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(localIntent);
                        finish();
                    }
                };

                return builder.setMessage(dialogMessage)
                        .setPositiveButton(buttonText, listener).create();
            default:
                break;
        }

        return null;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // When offline, nothing follows the animation, and the splash stays on screen.
        if (AppUtil.isNetworkAvailable(instance)) {
            String realId = prefs.getString("REAL_ID", "");
            // A local variable that shadows the realId field. The stored ID is decoded here so its
            // first digit can be checked.
            String decodedId = new String(Base64.decode(realId, Base64.NO_WRAP));
            if (decodedId.startsWith("7")) {
                dialogMessage = "원격평생교육원에 제공하고 있는 도서관 이용서비스를 중지";
                showDialog(2);
            } else
                checkPermissions();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        Log.i("MyTag", "onAnimationStart");
    }
}
