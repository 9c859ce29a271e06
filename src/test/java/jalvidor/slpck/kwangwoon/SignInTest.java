/*
 * Tests startup and sign-in: the launcher splash Intro choosing between auto-login and the login
 * screen, the LoginSec form, and the Information page. The stored login lives in the prefs
 * preferences, and accounts live in SchoolServer. On launch the splash sends the stored login with
 * the device phone number, and on success it stores the auth key and opens Main. next() takes the
 * activity the app last asked to start, checks its class and builds it, so each test can follow
 * the chain of screens. The permission test replays a result that arrives before resume, to check
 * that only one login request is sent.
 */
package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/** Splash and auto-login (Intro, the launcher), log in (LoginSec), Information. */
public class SignInTest extends AppTestBase {

    /** Starts the launcher activity as the home screen would and plays its splash to the end. */
    Intro launch() {
        // The launcher activity is found through the package manager's MAIN/LAUNCHER query, so the
        // intent points at whatever the manifest declares as the entry.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        Intro intro = (Intro) Robolectric.buildActivity(Intro.class, intent).setup().get();
        // The splash animations are run to their end before idle(), since moving on to the next
        // screen comes after them.
        runAnimations(intro);
        idle();
        return intro;
    }

    <T extends android.app.Activity> T next(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one activity
        // start.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void freshInstallLauncherOpensLoginScreen() {
        signOut();
        // After sign-out the splash finishes itself and starts LoginSec with the default user type
        // and auto-login off.
        assertTrue(launch().isFinishing());
        LoginSec login = next(LoginSec.class);
        assertTrue(login.mIvLogin.isShown());
        assertEquals("학부생", login.mTvUserType.getText().toString());
        assertFalse(prefs.getBoolean("AUTOLOGIN", true));
    }

    @Test
    public void storedAutoLoginOpensMain() {
        launch();
        next(Main.class);
        SchoolServer.Account a = SchoolServer.account(TYPE + ID);
        // The auth key the server issued is stored under AUTH.
        assertEquals(a.authKey, prefs.getString("AUTH", ""));
        assertEquals(PHONE, a.telNo); // "+82 10-1234-5678" sent as 010...
    }

    @Test
    public void refusedAutoLoginClearsStoredLogin() {
        // A changed stored password makes the server refuse the auto-login, which leads back to
        // LoginSec.
        prefs.edit().putString("REAL_PWD", b64("changed1")).commit();
        launch();
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        next(LoginSec.class);
        // The joined string is empty only if all three keys are present and empty; the "x"
        // defaults would show if a key had been removed instead.
        assertEquals("", prefs.getString("REAL_ID", "x") + prefs.getString("REAL_PWD", "x") + prefs.getString("AUTH", "x"));
        assertFalse(prefs.getBoolean("AUTOLOGIN", true));
    }

    @Test
    public void noPhoneNumberShowsInvalidNumberDialogThatCloses() {
        // With no phone number the dialog shows "(null)"; once confirmed, the splash finishes
        // without starting anything.
        line1 = null;
        Intro intro = launch();
        assertEquals("잘못된 휴대폰 번호입니다. (null)", message(ShadowAlertDialog.getLatestAlertDialog()));
        confirm();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoLoginWaitsForThePhonePermissionAndSignsInOnce() {
        // Both phone permissions are denied, so the splash must ask before it can read the number.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        ActivityController<Intro> splash = Robolectric.buildActivity(Intro.class).setup();
        runAnimations(splash.get());
        // No invalid-number dialog and no server request may come while the permission answer is
        // pending.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "잘못된 휴대폰 번호입니다. ()" before the answer
        assertTrue(SchoolServer.requests().isEmpty());

        Intent ask = shadowOf(app).getNextStartedActivity(); // the permission dialog: the splash pauses
        splash.pause();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // The grant arrives while the splash is paused and before it resumes, after which the
        // splash runs again.
        shadowOf(splash.get()).receiveResult(ask, Activity.RESULT_OK, new Intent() // the answer comes before the resume
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_NUMBERS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        splash.resume();
        runAnimations(splash.get());
        next(Main.class);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Counts login calls in the request log; a login sent both on the result and on the resume
        // would make this 2.
        assertEquals(1, SchoolServer.requests().stream().filter(r -> r.startsWith("xml_login_and.php")).count());
    }

    @Test
    public void loginWithUserTypeStoresLoginThatAutoLoginReuses() {
        signOut();
        LoginSec login = Robolectric.buildActivity(LoginSec.class).setup().get();
        login.mLlUserType.performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the user-type chooser is the graduate type, whose account keys start with "1".
        shadowOf(types).clickOnItem(1);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("대학원생", login.mTvUserType.getText().toString());
        login.mEtId.setText("2021500001");
        login.mEtPw.setText("grad0001");
        login.mIvAutoLogin.performClick();
        login.mIvLogin.performClick();
        idle();
        next(Main.class);
        // Each value is stored as b64 encodes it: REAL_ID holds the type prefix plus the id,
        // INPUT_ID only the typed id, and TEL_NO the phone number.
        assertEquals(b64("12021500001") + " " + b64("grad0001") + " " + b64(PHONE) + " " + b64("2021500001"),
                prefs.getString("REAL_ID", "") + " " + prefs.getString("REAL_PWD", "") + " " + prefs.getString("TEL_NO", "")
                        + " " + prefs.getString("INPUT_ID", ""));
        assertEquals(SchoolServer.account("12021500001").authKey, prefs.getString("AUTH", ""));
        assertTrue(prefs.getBoolean("AUTOLOGIN", false));

        // A fresh launch now signs in automatically with the stored graduate login.
        launch(); // the next start signs in with what was stored
        next(Main.class);
        assertEquals(SchoolServer.account("12021500001").authKey, prefs.getString("AUTH", ""));
    }

    @Test
    public void loginMessagesForEmptyFieldsAndWrongPassword() {
        signOut();
        LoginSec login = Robolectric.buildActivity(LoginSec.class).setup().get();
        login.mIvLogin.performClick();
        // An empty id is reported before the password is checked, each in an alert.
        assertEquals("아이디를 입력하세요.", message(ShadowAlertDialog.getLatestAlertDialog()));
        confirm();
        login.mEtId.setText(ID);
        login.mIvLogin.performClick();
        assertEquals("비밀번호를 입력하세요.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // The prompt is closed with Back, and the next login attempt must still work.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // Back instead of the button
        login.mEtPw.setText("wrong999");
        login.mIvLogin.performClick();
        idle();
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // A wrong password starts no activity and stores no login.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", prefs.getString("REAL_ID", ""));
    }

    @Test
    public void infoButtonOpensInformationPageWhichCloses() {
        LoginSec login = Robolectric.buildActivity(LoginSec.class).setup().get();
        login.mIvInfo.performClick();
        Information info = next(Information.class);
        assertEquals("https://mobileid.campus.example/mobile/MA/info/information.html", shadowOf(info.webView).getLastLoadedUrl());
        info.findViewById(R.id.closeBtn).performClick();
        assertTrue(info.isFinishing());

        Information again = Robolectric.buildActivity(Information.class).setup().get();
        // Back, sent as a key-down event, finishes Information just as the close button does.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}
