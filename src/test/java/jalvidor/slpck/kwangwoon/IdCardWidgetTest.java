/*
 * Tests for the ID card screen and for WidgetPopup, the popup opened by the home-screen widget's
 * button. Each test reads the user fields and QR images, or checks the server's refusal message in
 * the latest alert, confirms it, and checks that the screen finishes. Stored auth keys, the
 * auto-login flag and server settings are changed before an activity is built, so its first load
 * sees them.
 */
package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SchoolServer;

/** The ID card and the home-screen widget with its QR popup. */
public class IdCardWidgetTest extends AppTestBase {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fails if the latest alert shows a different message. Otherwise it presses OK and lets the
     * reaction, such as finishing the screen, run.
     */
    static AlertDialog confirmLatest(String expectedMessage) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expectedMessage, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    @Test
    public void idCardShowsTheUserAndQrCode() {
        IdCard card = Robolectric.buildActivity(IdCard.class).setup().get();
        idle();
        assertEquals("김민준 학부생 2019123456 컴퓨터정보공학부", text(card, R.id.name) + " " + text(card, R.id.birth) + " "
                + text(card, R.id.kwid) + " " + text(card, R.id.college));
        card.refreshButton.performClick();
        idle();
        assertNotNull(card.barcodeImage.getDrawable());
        // One user-info request is made when the card opens and one on refresh, so the server logs
        // two.
        assertEquals(2, SchoolServer.requests().stream().filter(r -> r.startsWith("xml_userinfo_auth.php")).count());
    }

    @Test
    public void idCardRefusedShowsServersMessageAndCloses() {
        // The server does not know this auth key, so it refuses the first load.
        prefs.edit().putString("AUTH", "expired").commit();
        IdCard card = Robolectric.buildActivity(IdCard.class).setup().get();
        idle();
        confirmLatest("인증 정보가 만료되었습니다. 다시 로그인해 주세요.");
        assertTrue(card.isFinishing());
    }

    @Test
    public void widgetButtonOpensQrPopupThatClosesAfterQrTime() throws Exception {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(KwangwoonWidget.class, R.layout.widget_layout);
        // Clicks the icon inside the view the widget host has for this widget, which sends the
        // widget's pending intent.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.button_widget_icon).performClick();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetPopup.class.getName(), next.getComponent().getClassName());
        // The popup is started from outside an activity, so the intent has to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SchoolServer.setQrTime("1");
        // An empty auth key makes the popup sign in again with the stored credentials before it
        // loads the QR code.
        prefs.edit().putString("AUTH", "").commit();
        WidgetPopup popup = Robolectric.buildActivity(WidgetPopup.class, next).setup().get();
        idle();
        // The new key the server issued must now be the stored one.
        assertEquals(SchoolServer.account(TYPE + ID).authKey, prefs.getString("AUTH", "")); // signed in again
        assertNotNull(popup.qrImage.getDrawable());
        assertFalse(popup.isFinishing());
        // No looper is idled after the sleep, so the close must come from real time passing; 1500
        // ms is meant to outlast the QR time set above.
        Thread.sleep(1500);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void widgetRefreshRefusedShowsServersMessageAndCloses() {
        WidgetPopup popup = Robolectric.buildActivity(WidgetPopup.class).setup().get();
        idle();
        // A new sign-in on the server replaces the account's auth key, so the key stored on this
        // phone is refused on refresh.
        SchoolServer.signIn(TYPE + ID); // signed in on another phone: a new auth key
        popup.findViewById(R.id.btn_refresh).performClick();
        idle();
        confirmLatest("인증 정보가 만료되었습니다. 다시 로그인해 주세요.");
        assertTrue(popup.isFinishing());
    }

    @Test
    public void widgetSignInFailureShowsNetworkError() {
        // Every request to the login endpoint now fails as a network error, so the popup's sign-in
        // step cannot complete.
        SchoolServer.failing = "xml_login_and.php";
        Robolectric.buildActivity(WidgetPopup.class).setup();
        idle();
        assertEquals("네트워크 연결 상태를 확인해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void widgetPopupWithoutAutoLoginSaysSoAndCloses() {
        // With auto-login off, the popup must not sign in on its own. It asks the user to check
        // the option and closes after OK.
        prefs.edit().putBoolean("AUTOLOGIN", false).commit();
        WidgetPopup popup = Robolectric.buildActivity(WidgetPopup.class).setup().get();
        idle();
        confirmLatest("자동 로그인을 체크하세요.");
        assertTrue(popup.isFinishing());
    }
}
