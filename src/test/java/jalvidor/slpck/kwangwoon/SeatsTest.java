/*
 * Tests the reading-room list and the seat map against the SchoolServer fixture. Roomlist shows
 * one row per room, with usage as a progress bar, and opens SeatMap or MySeat. SeatMap loads its
 * page in a WebView and gets seat choices through the JavaScript interface registered as "mobile",
 * which the tests call directly through bridge(). Each bridge call leads to a dialog held by id: 0
 * asks whether to assign, 1 shows refusals and page messages, and 2 reports success, whose
 * confirmation opens MySeat. Further tests cover replies split into pieces, taps during a held
 * reload, bridge calls from another thread and dialogs closed with Back.
 */
package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import jalvidor.slpck.kwangwoon.util.TextProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.SchoolServer;

/** Reading-room list (Roomlist) and the seat map with its assignment (SeatMap). */
public class SeatsTest extends AppTestBase {

    /**
     * Null when the activity holds no dialog under this id, which the refusal test checks after
     * its dialog is closed.
     */
    static AlertDialog dialog(Activity a, int id) {
        return (AlertDialog) shadowOf(a).getDialogById(id);
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Presses the positive button and then calls idle(), so the next dialog or activity start is
     * in place.
     */
    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsRoomsAndOpensSeatMapAndMySeat() {
        Roomlist rl = Robolectric.buildActivity(Roomlist.class).setup().get();
        idle();
        ListView list = rl.findViewById(R.id.list_campus_view);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String title = ((TextView) row.findViewById(R.id.course_ing_title)).getText().toString();
        // The title joins the room name and its opening hours; the holiday room's title also
        // carries its closure note.
        assertTrue(title, title.startsWith("제1열람실") && title.contains("(06:00 ~ 23:00)"));
        // The detail text is the free seat count: 120 - 41 = 79.
        assertEquals("79", ((TextView) row.findViewById(R.id.course_ing_detail_text)).getText().toString().trim());
        TextProgressBar bar = row.findViewById(R.id.course_ing_progress);
        // Used seats as a whole percent: 41 of 120 is about 34.2%, shown as 34, with "41/120" as
        // the bar's text.
        assertEquals(34, bar.getProgress()); // 41 of 120 seats
        assertEquals("41/120", bar.text);
        String holiday = ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.course_ing_title)).getText().toString();
        assertTrue(holiday, holiday.contains("시설 점검으로 휴실합니다."));

        // Tapping row 0 opens SeatMap with room number and group "1" as string extras.
        list.performItemClick(row, 0, 0);
        Intent map = shadowOf(rl).getNextStartedActivity();
        assertEquals(SeatMap.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra("ROOM_NO"));
        assertEquals("1", map.getStringExtra("ROOM_GB"));

        rl.findViewById(R.id.roomlist_myseat_btn).performClick();
        assertEquals(MySeat.class.getName(), shadowOf(rl).getNextStartedActivity().getComponent().getClassName());
        // Going to MySeat also finishes the room list.
        assertTrue(rl.isFinishing());
    }

    SeatMap seatMap() {
        // These extras give room type, number, group and name; the map URL checked below carries
        // the room number and group.
        Intent i = new Intent(app, SeatMap.class).putExtra("ROOM_TYPE", "BASIC").putExtra("ROOM_NO", "1")
                .putExtra("ROOM_GB", "1").putExtra("ROOM_NAME", "제1열람실");
        SeatMap sm = Robolectric.buildActivity(SeatMap.class, i).setup().get();
        idle();
        return sm;
    }

    static SeatMap.SeatBridge bridge(SeatMap sm) {
        // The bridge is fetched from the WebView shadow by its JavaScript name, so tests call its
        // methods as the page would.
        return (SeatMap.SeatBridge) shadowOf(sm.webView).getJavascriptInterface("mobile");
    }

    @Test
    public void mapAssignsTheChosenSeatAndOpensMySeat() {
        signIn("0", "2020111111", "abcd5678", "01022223333"); // a user without a seat
        SeatMap sm = seatMap();
        WebView web = sm.findViewById(R.id.seatmap_webview);
        // The map page URL ends with the seat-map path carrying param_room_no and room_gb taken
        // from the extras.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mobile/PA/xml_seat_map.php?param_room_no=1&val=mobile&room_gb=1"));

        // The arguments are room name, room number and seat number as strings; the question text
        // combines the name and the seat.
        bridge(sm).setSeat("제1열람실", "1", "13");
        idle();
        AlertDialog ask = dialog(sm, 0);
        assertEquals("제1열람실 좌석 13번을 배정하시겠습니까?", message(ask));
        ok(ask);
        // The account key is the type "0" followed by the student number.
        SchoolServer.Seat seat = SchoolServer.account("02020111111").seat;
        assertEquals(1, seat.room);
        assertEquals(13, seat.no);
        AlertDialog done = dialog(sm, 2);
        assertEquals("제1열람실 13번 좌석이 배정되었습니다.", message(done));
        ok(done);
        Intent next = shadowOf(sm).getNextStartedActivity();
        assertEquals(MySeat.class.getName(), next.getComponent().getClassName());
        assertTrue(sm.isFinishing());
    }

    @Test
    public void refusedSeatAndPageMessagesShowInTheMessageDialog() {
        SeatMap sm = seatMap(); // the signed-in user already holds seat 11
        bridge(sm).setSeat("제1열람실", "1", "12");
        idle();
        ok(dialog(sm, 0));
        // The server refuses because this account already holds seat 11, and the refusal arrives
        // in dialog 1.
        AlertDialog refused = dialog(sm, 1);
        assertEquals("이미 배정받은 좌석이 있습니다. 반납 후 다시 신청해 주십시오.", message(refused));
        ok(refused);
        // Closing the refusal reloads the map page once and removes dialog 1.
        assertEquals(1, shadowOf(sm.webView).getReloadInvocations());
        assertNull(dialog(sm, 1));

        // setSeatLearn shows the page's own text in dialog 1.
        bridge(sm).setSeatLearn("이미 사용 중인 좌석입니다.");
        idle();
        assertEquals("이미 사용 중인 좌석입니다.", message(dialog(sm, 1)));
        ok(dialog(sm, 1));

        // setSeatFail shows the general response-failure string, and the held seat stays 11.
        bridge(sm).setSeatFail();
        idle();
        assertEquals(sm.getString(R.string.get_response_fail_msg), message(dialog(sm, 1)));
        assertEquals(11, SchoolServer.account(TYPE + ID).seat.no);
    }

    @Test
    public void repliesThatArriveInPiecesAreReadWhole() {
        // With split replies on, the server sends its answers in pieces, and both the room list
        // and the assignment must still read the full reply.
        SchoolServer.splitReplies = true;
        Roomlist rl = Robolectric.buildActivity(Roomlist.class).setup().get();
        idle();
        assertEquals(4, ((ListView) rl.findViewById(R.id.list_campus_view)).getAdapter().getCount());

        signIn("0", "2020111111", "abcd5678", "01022223333"); // a user without a seat
        SeatMap sm = seatMap();
        bridge(sm).setSeat("제1열람실", "1", "13");
        idle();
        ok(dialog(sm, 0));
        assertEquals("제1열람실 13번 좌석이 배정되었습니다.", message(dialog(sm, 2)));
    }

    @Test
    public void aRoomTappedWhileTheListReloadsOpensThatRoom() {
        ActivityController<Roomlist> c = Robolectric.buildActivity(Roomlist.class).setup();
        idle();
        ListView list = c.get().findViewById(R.id.list_campus_view);
        List<Runnable> held = new ArrayList<>();
        // The held tasks are never run here, so the reload stays unanswered for the whole test.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        c.pause().resume(); // back on the screen: the reload has not answered yet
        // Row 1 is the second room, so the tap opens ROOM_NO "2" from the rows already shown.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("2", shadowOf(c.get()).getNextStartedActivity().getStringExtra("ROOM_NO"));
    }

    @Test
    public void pageCallsOnTheBridgeThreadShowTheirDialog() throws InterruptedException {
        SeatMap sm = seatMap();
        // The bridge is called from a plain thread, as a WebView calls JavaScript interfaces off
        // the main thread; after join(), idle() lets the posted dialog show.
        Thread page = new Thread(() -> bridge(sm).setSeat("제1열람실", "1", "13"));
        page.start();
        page.join();
        idle();
        assertEquals("제1열람실 좌석 13번을 배정하시겠습니까?", message(dialog(sm, 0)));
    }

    @Test
    public void dialogsClosedWithBackShowTheNextSeatOrMessage() {
        SeatMap sm = seatMap();
        bridge(sm).setSeat("제1열람실", "1", "12");
        idle();
        // cancel() stands for Back; the next setSeat must still show dialog 0 with the new seat's
        // text rather than the old one.
        dialog(sm, 0).cancel(); // Back
        idle();
        bridge(sm).setSeat("제1열람실", "1", "13");
        idle();
        assertEquals("제1열람실 좌석 13번을 배정하시겠습니까?", message(dialog(sm, 0)));
        dialog(sm, 0).cancel();
        idle();

        bridge(sm).setSeatLearn("이미 사용 중인 좌석입니다.");
        idle();
        // A message dialog closed with Back is likewise replaced by the next message in dialog 1.
        dialog(sm, 1).cancel();
        idle();
        bridge(sm).setSeatFail();
        idle();
        assertEquals(sm.getString(R.string.get_response_fail_msg), message(dialog(sm, 1)));
    }
}
