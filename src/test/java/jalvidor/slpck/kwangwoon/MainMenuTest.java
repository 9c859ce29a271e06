/*
 * Tests for the main menu and push registration. Each test changes the stored token, user or
 * server version, opens Main and idles so its resume-time version check and token check finish. It
 * then checks the showing alert, the next started intent and what the server and preferences now
 * hold. The last test calls AppComponent's token callback directly to check registration and the
 * failure path for an empty token.
 */
package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.messaging.AppComponent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SchoolServer;
import tasks.AsyncResult;

/** Main menu, version check on resume, push registration (Main and AppComponent). */
public class MainMenuTest extends AppTestBase {
    /**
     * Read the same way signIn reads the token it stores, so the stored token matches this value
     * unless a test changes it.
     */
    final String token = FirebaseMessaging.getInstance().getToken().getResult();

    Main main() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        return main;
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown or the latest one was dismissed, so assertNull
        // means no alert is showing.
        return d != null && d.isShowing() ? d : null;
    }

    static void click(int button) {
        // The alert must be showing, because a null dialog() here throws NullPointerException.
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void menuButtonsOpenTheirScreensAndLogoutSignsOut() {
        Main main = main();
        assertNull(dialog()); // stored token unchanged: nothing to ask or send
        int[] buttons = {R.id.idcard, R.id.studyRoom, R.id.roomList, R.id.mySeat, R.id.notice, R.id.message};
        Class<?>[] screens = {IdCard.class, StudyRoomMap.class, Roomlist.class, MySeat.class, Notice.class, MessageView.class};
        // buttons and screens are paired by index: each click must start exactly the screen at the
        // same position.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        main.findViewById(R.id.btnWebsite).performClick();
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW + " http://portal.school.example/", web.getAction() + " " + web.getDataString());
        main.findViewById(R.id.btnSeatList).performClick();
        assertEquals("http://203.0.113.11/actions/ApiList?cmd=list_pcseat", next().getDataString());

        main.findViewById(R.id.exitButton).performClick();
        assertEquals(LoginSec.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The default true would mean the key was removed. Only a stored false passes.
        assertFalse(prefs.getBoolean("AUTOLOGIN", true));
        // Both keys default to "x", so the joined value is "" only if both are stored as empty
        // strings, and "xx" if both were removed.
        assertEquals("", prefs.getString("REAL_ID", "x") + prefs.getString("REAL_PWD", "x"));
    }

    @Test
    public void newerVersionForcesUpdateThroughTheStore() {
        // The server reports version 9.0 as the latest, so Main's check on resume shows the
        // forced-update alert.
        SchoolServer.setLatestVersion("9.0");
        Main main = main();
        assertEquals("업데이트가 있습니다.\n새 버전으로 업데이트 해주세요.", shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=jalvidor.slpck.kwangwoon", next().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noStoredTokenAsksForConsent() {
        prefs.edit().remove("token").commit();
        Main main = main();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("알림 서비스를 받으시겠습니까?"));
        // Declining notifications closes the main menu.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        main = main();
        // A second Main is opened because the first one has finished. Agreeing to notifications
        // registers and stores the current token.
        click(DialogInterface.BUTTON_POSITIVE); // yes: the first token is registered on the server and kept
        assertEquals(token, SchoolServer.account(TYPE + ID).pushKey);
        assertEquals(token, prefs.getString("token", ""));
        assertFalse(main.isFinishing());
    }

    @Test
    public void changedTokenIsRegisteredOnTheServer() {
        // A stored token different from the current one makes Main send the current token to the
        // server.
        prefs.edit().putString("token", "old").commit();
        main();
        assertEquals(token, SchoolServer.account(TYPE + ID).pushKey);
        assertEquals(token, prefs.getString("token", ""));
    }

    @Test
    public void refusedRegistrationShowsServersMessage() {
        // REAL_ID now encodes a type and id the server has no account for, so registration is
        // refused.
        prefs.edit().putString("token", "old").putString("REAL_ID", b64("01111111111")).commit();
        main();
        assertEquals("등록되지 않은 사용자입니다.", shadowOf(dialog()).getMessage().toString());
        // A refused registration leaves the stored token as it was.
        assertEquals("old", prefs.getString("token", ""));
    }

    @Test
    public void appComponentRegistersAFetchedToken() {
        // The stored token matches the current one, so Main sends no push-key request itself. The
        // count below therefore comes only from the fetched token.
        main();
        AsyncResult<String> task = new AsyncResult<>();
        task.setResult("fetched-token");
        // Delivers a completed token result directly to the callback, without going through
        // Firebase.
        new AppComponent(0).onTokenFetched(task);
        idle();
        assertEquals("fetched-token", SchoolServer.account(TYPE + ID).pushKey);
        assertEquals("fetched-token", prefs.getString("token", ""));

        AsyncResult<String> empty = new AsyncResult<>();
        empty.setResult("");
        new AppComponent(0).onTokenFetched(empty);
        idle();
        // An empty token shows a failure message instead of being registered.
        assertNotNull(dialog()); // the failure message; nothing more is sent
        // Only the "fetched-token" registration reached the server; the empty token added no
        // request.
        assertEquals(1, SchoolServer.requests().stream().filter(r -> r.startsWith("xml_pushkey_insert.php")).count());
    }
}
