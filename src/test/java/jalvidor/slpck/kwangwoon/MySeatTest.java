/*
 * Checks the MySeat screen against the SchoolServer fixture: how the seat panel and the study-room
 * reservation panel change with the seat's gate state and use count, and what extend, return and
 * reservation cancel do on the server. open() stores the controller and activity in fields, and
 * every helper after it (text, vis, dialog, reload) works on that screen, so open() must come
 * first in each test. Tests change state by editing the server's Seat object directly and then
 * calling reload(). Dialogs are found by the ids the activity uses: 1 for the seat questions, 2
 * for the reservation-cancel question and 0 for the result message.
 */
package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SchoolServer;

/** My seat: status by gate state, extend, return, cancel of the study-room reservation, history buttons. */
public class MySeatTest extends AppTestBase {
    /**
     * Set by open(); reload() needs it to drive the lifecycle of that same screen.
     */
    ActivityController<MySeat> controller;
    MySeat ms;

    MySeat open() {
        controller = Robolectric.buildActivity(MySeat.class).setup();
        idle();
        return ms = controller.get();
    }

    void reload() {
        // Pausing and resuming is the refresh trigger; the tests count on the resume fetching the
        // seat and reservation again from the server.
        controller.pause().resume();
        idle();
    }

    String text(int id) {
        return ((TextView) ms.findViewById(id)).getText().toString();
    }

    int vis(int id) {
        return ms.findViewById(id).getVisibility();
    }

    /**
     * Returns the dialog the activity registered under this id, or null if none is held under it.
     */
    AlertDialog dialog(int id) {
        return (AlertDialog) shadowOf(ms).getDialogById(id);
    }

    /**
     * Reads the custom msg_text view inside the dialog, not the dialog's built-in message.
     */
    static String said(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.msg_text)).getText().toString();
    }

    /**
     * Presses the positive button and then calls idle(), so the follow-up dialog is in place
     * before the next assertion.
     */
    static void yes(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Null once the seat has been returned, as the return test asserts.
     */
    SchoolServer.Seat seat() {
        return SchoolServer.account(TYPE + ID).seat;
    }

    @Test
    public void showsSeatAndReservationByGateState() {
        SchoolServer.Seat s = seat();
        open();
        assertEquals("제1열람실", text(R.id.myseat_room_name));
        // Seat 11 with the in-use suffix from resources; the seeded seat's initial gate state
        // gives this wording.
        assertEquals("11" + ms.getString(R.string.seat_suffix_in_use), text(R.id.myseat_seat_no));
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        // Status is the start and end times as HH:mm joined by " ~ ", for example 09:00 ~ 13:00.
        assertEquals(s.start.format(hm) + " ~ " + s.end.format(hm), text(R.id.myseat_status));
        // Reads as the used count with the remaining count in brackets: 1 used and 2 left, which
        // after one more extension becomes 2 and 1.
        assertEquals("1회(2회 남음)", text(R.id.myseat_extend_count));
        assertEquals(View.VISIBLE, vis(R.id.myseat_extend_layout));
        assertEquals(View.GONE, vis(R.id.myseat_idle_layout));
        assertEquals(View.GONE, vis(R.id.myseat_return_layout));
        assertEquals("그룹스터디룸 8실", text(R.id.myseat_study_room_name));
        assertEquals("예약완료", text(R.id.myseat_reserve_status));
        // Tomorrow's date as yyyy.MM.dd followed by the seeded 14:00 ~ 15:55 slot, while the
        // cancel button is shown and the empty panel is hidden.
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")) + " 14:00 ~ 15:55",
                text(R.id.myseat_reserve_period));
        assertEquals(View.VISIBLE, vis(R.id.myseat_reserve_cancel_layout));
        assertEquals(View.GONE, vis(R.id.myseat_reserve_empty_layout));

        // Gate "O" with gateTime "0930" turns the status into an entry-deadline line showing
        // 09:30; with used 0 the seat reads as waiting for ticketing and the extend panel is
        // hidden.
        s.gate = "O";
        s.gateTime = "0930";
        s.used = 0;
        reload();
        assertEquals("입실 마감 시간 : 09:30", text(R.id.myseat_status));
        assertEquals("11번 발권 대기 중", text(R.id.myseat_seat_no));
        assertEquals(View.GONE, vis(R.id.myseat_extend_layout));
        // Same gate with used 1: the seat reads as waiting for extension and the extend panel
        // comes back, so used decides both the wording and whether extend shows.
        s.used = 1;
        reload();
        assertEquals("11번 연장 대기 중", text(R.id.myseat_seat_no));
        assertEquals(View.VISIBLE, vis(R.id.myseat_extend_layout));

        // Gate "I" is the away state: the status becomes a return-by time from the same gateTime,
        // and only the return panel shows.
        s.gate = "I";
        LocalDateTime now = LocalDateTime.now();
        // Reserves room 4 from 30 minutes ago to 60 minutes ahead, in minutes since midnight, so
        // the reservation is in use now; at 10:15 that is 585 to 675.
        SchoolServer.reserve(4, now.toLocalDate(), now.getHour() * 60 + now.getMinute() - 30, now.getHour() * 60 + now.getMinute() + 60,
                SchoolServer.account(TYPE + ID));
        reload();
        assertEquals("좌석 복귀 시간 : 09:30", text(R.id.myseat_status));
        assertEquals("11" + ms.getString(R.string.seat_suffix_away), text(R.id.myseat_seat_no));
        assertEquals(View.GONE, vis(R.id.myseat_extend_layout));
        assertEquals(View.VISIBLE, vis(R.id.myseat_return_layout));
        assertEquals("사용중", text(R.id.myseat_reserve_status));
        assertEquals(View.GONE, vis(R.id.myseat_reserve_cancel_layout));
        // In the in-use case the empty panel is INVISIBLE rather than GONE, and the cancel panel
        // is hidden.
        assertEquals(View.INVISIBLE, vis(R.id.myseat_reserve_empty_layout));

        ms.findViewById(R.id.myseat_seat_history_btn).performClick();
        // The seat and study history buttons start an activity with type extras "1" and "2"; the
        // no-return button opens MyNoReturnHistory.
        assertEquals("1", shadowOf(ms).getNextStartedActivity().getStringExtra("type"));
        ms.findViewById(R.id.myseat_study_history_btn).performClick();
        assertEquals("2", shadowOf(ms).getNextStartedActivity().getStringExtra("type"));
        ms.findViewById(R.id.myseat_noreturn_history_btn).performClick();
        assertEquals(MyNoReturnHistory.class.getName(), shadowOf(ms).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Picks an option in the list chooser and confirms it, then answers the follow-up question
     * held as dialog 1; the outcome is shown in dialog 0.
     */
    void extend(int choice) {
        ms.findViewById(R.id.myseat_extend_btn).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(choice);
        yes(chooser);
        assertEquals(ms.getString(R.string.extend_confirm_msg), said(dialog(1)));
        yes(dialog(1));
    }

    @Test
    public void extendsOnServerOrRefusesWhenNoneAllowed() {
        open();
        extend(1);
        // Option index 1 is sent as cont_time=1, and the seat's used count goes from 1 to 2 on the
        // server.
        assertEquals(2, seat().used);
        // The last logged request must be the extend call for seat 11 in room 1; only its start
        // and end are checked.
        String sent = SchoolServer.requests().get(SchoolServer.requests().size() - 1);
        assertTrue(sent, sent.startsWith("xml_seat_cont.php ") && sent.endsWith("&seat_no=11&room_no=1&cont_time=1"));
        String msg = said(dialog(0));
        assertTrue(msg, msg.startsWith("2시간 연장되었습니다."));
        yes(dialog(0));
        assertEquals("2회(1회 남음)", text(R.id.myseat_extend_count));

        // With total and used both 0 no extension is left; the refusal appears while the request
        // count stays the same, so no extend request is sent.
        seat().total = 0;
        seat().used = 0;
        reload();
        int before = SchoolServer.requests().size();
        extend(0);
        assertEquals("연장 가능한 횟수를 초과 하였습니다.", said(dialog(0)));
        assertEquals(before, SchoolServer.requests().size());
    }

    @Test
    public void returnFreesTheSeatAndShowsTheIdleLayout() {
        open();
        // myseat_cancel_btn is the return button; its question is dialog 1 and its result is
        // dialog 0.
        ms.findViewById(R.id.myseat_cancel_btn).performClick();
        assertEquals(ms.getString(R.string.return_confirm_msg), said(dialog(1)));
        yes(dialog(1));
        assertNull(seat());
        assertEquals("좌석이 반납되었습니다.", said(dialog(0)));
        yes(dialog(0));
        // After the return the idle layout shows, and the room and extend texts are blank.
        assertEquals(View.VISIBLE, vis(R.id.myseat_idle_layout));
        assertEquals(View.GONE, vis(R.id.myseat_extend_layout));
        assertEquals("", text(R.id.myseat_room_name));
        assertEquals("", text(R.id.myseat_extend_count));
    }

    /**
     * Opens the screen anew for whichever account is signed in, then runs the cancel flow: the
     * question in dialog 2, the answer in dialog 0, then an empty reservation panel.
     */
    void cancelReservation(String question, String answer) {
        open();
        ms.findViewById(R.id.myseat_reserve_cancel_btn).performClick();
        assertEquals(question, said(dialog(2)));
        yes(dialog(2));
        assertEquals(answer, said(dialog(0)));
        yes(dialog(0));
        assertEquals("", text(R.id.myseat_study_room_name));
        assertEquals(View.GONE, vis(R.id.myseat_reserve_cancel_layout));
        assertEquals(View.VISIBLE, vis(R.id.myseat_reserve_empty_layout));
    }

    @Test
    public void cancelsTheReservationForOneMemberOrForAll() {
        // A member and the one who made the reservation get different question and answer texts,
        // so the screen picks its wording by who is signed in.
        signIn("0", "2020111111", "abcd5678", "01022223333"); // a member of the reservation
        cancelReservation("예약 구성원 중 본인만 예약 취소 됩니다. 예약을  취소 하시겠습니까?", "본인의 예약이 취소되었습니다.");
        signIn(TYPE, ID, PASSWORD, PHONE); // the one who made it
        cancelReservation("예약 구성원 전체 예약이 취소됩니다. 예약을  취소 하시겠습니까?", "예약이 취소되었습니다.");
    }

    @Test
    public void aQuestionClosedWithBackIsAskedAnewForTheNextAction() {
        open();
        ms.findViewById(R.id.myseat_extend_btn).performClick();
        // Confirms the extend chooser with no item picked, which leads to the question in dialog 1
        // that is then closed with Back through cancel().
        yes(ShadowAlertDialog.getLatestAlertDialog());
        dialog(1).cancel(); // Back on the extend question
        idle();
        ms.findViewById(R.id.myseat_cancel_btn).performClick();
        // The return button must show its own question under the same id 1, not the extend
        // question left over from before.
        assertEquals(ms.getString(R.string.return_confirm_msg), said(dialog(1)));
    }
}
