/*
 * Tests for the history screens. MySeatHistory gets type "1" for seat use or "2" for study rooms,
 * and MyNoReturnHistory is opened directly; the rows are checked against the server's data for the
 * default user. Signing in as a user with no history checks the empty state. The study-room cancel
 * flow goes through managed dialogs 0 (the question) and 1 (the result). Other tests replace the
 * AsyncTask executor to hold back or drop background work, so a reload can be made to answer late
 * or not at all.
 */
package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.SchoolServer;

/** Seat-use and study-room history (MySeatHistory) and the no-return history (MyNoReturnHistory). */
public class HistoryTest extends AppTestBase {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs create, start and resume. idle() then delivers the loaded list, so the adapter
     * is filled when this returns.
     */
    MySeatHistory history(String type) {
        MySeatHistory h = Robolectric.buildActivity(MySeatHistory.class,
                new Intent(app, MySeatHistory.class).putExtra("type", type)).setup().get();
        idle();
        return h;
    }

    /**
     * Looks up a dialog the activity manages under the given id. In the cancel flow, 0 is the
     * question and 1 is the result.
     */
    static AlertDialog dialog(Activity a, int id) {
        return (AlertDialog) shadowOf(a).getDialogById(id);
    }

    /**
     * Presses the positive button, then lets the server reply and any following dialog or reload
     * reach the screen.
     */
    static void yes(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A type "1" user who, on the server, has no seat, study-room or no-return records.
     */
    void signInWithoutHistory() {
        signIn("1", "2021500001", "grad0001", "01044445555");
    }

    @Test
    public void seatHistoryListsRowsOrTheServerMessage() {
        SchoolServer.Account a = SchoolServer.account(TYPE + ID);
        ListView list = history("1").seatList;
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("제2열람실", text(row, R.id.title));
        // The period text must match the third field of the account's first seat-history record
        // exactly.
        assertEquals(a.seatHistory.get(0)[2], text(row, R.id.item_seat_seatinfo));
        assertEquals("35번", text(row, R.id.seat_status));

        // Replaces the stored user. Only a history screen opened after this uses the new user.
        signInWithoutHistory();
        MySeatHistory none = history("1");
        assertEquals(View.GONE, none.seatList.getVisibility());
        assertEquals(View.VISIBLE, none.emptyTv.getVisibility());
        assertEquals("좌석 이용 내역이 없습니다.", none.emptyTv.getText().toString());
    }

    @Test
    public void studyHistoryCancelsACancellableReservation() {
        MySeatHistory h = history("2");
        ListView list = h.seatList;
        assertEquals(2, list.getAdapter().getCount());
        View coming = list.getAdapter().getView(0, null, list), past = list.getAdapter().getView(1, null, list);
        assertEquals("그룹스터디룸 8실", text(coming, R.id.title));
        assertEquals(View.GONE, coming.findViewById(R.id.seat_status).getVisibility());
        assertEquals(View.VISIBLE, coming.findViewById(R.id.seat_status_action).getVisibility());
        assertEquals("이용완료", text(past, R.id.seat_status));
        assertEquals(View.GONE, past.findViewById(R.id.seat_status_action).getVisibility());

        // Only the upcoming row shows the cancel action, so this tap opens the confirmation
        // question.
        coming.findViewById(R.id.seat_cancel).performClick();
        AlertDialog ask = dialog(h, 0);
        assertEquals("예약 구성원 전체 예약이 취소됩니다. 예약을  취소 하시겠습니까?", text(ask.getWindow().getDecorView(), R.id.contentTv));
        yes(ask);
        // After the server accepts the cancel, a second dialog reports it under id 1.
        AlertDialog told = dialog(h, 1);
        assertEquals("예약이 취소되었습니다.", text(told.getWindow().getDecorView(), R.id.contentTv));
        yes(told);
        // list is the same ListView as before. Its adapter now holds the reloaded rows, so row 0
        // shows the cancelled state.
        View cancelled = list.getAdapter().getView(0, null, list);
        assertEquals("예약취소", text(cancelled, R.id.seat_status));
        assertEquals(View.GONE, cancelled.findViewById(R.id.seat_status_action).getVisibility());
    }

    @Test
    public void noReturnHistoryListsRecordsOrTheServerMessage() {
        MyNoReturnHistory h = Robolectric.buildActivity(MyNoReturnHistory.class).setup().get();
        idle();
        assertEquals(2, h.listView.getAdapter().getCount());
        View row = h.listView.getAdapter().getView(0, null, h.listView);
        assertEquals("제2열람실", text(row, R.id.txt_item_title));
        assertEquals(SchoolServer.account(TYPE + ID).noReturn.get(0)[2], text(row, R.id.txt_period));
        assertEquals("미반납 (3일 이용 제한)", text(row, R.id.txt_status));
        assertEquals("35번", text(row, R.id.txt_seat));

        signInWithoutHistory();
        MyNoReturnHistory none = Robolectric.buildActivity(MyNoReturnHistory.class).setup().get();
        idle();
        assertEquals(View.GONE, none.listView.getVisibility());
        assertEquals("미반납 내역이 없습니다.", none.emptyMessageView.getText().toString());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnCancelAction() {
        ListView list = history("2").seatList;
        View row = list.getAdapter().getView(0, null, list); // 예약완료: can be cancelled
        // Passing row as convertView reuses it for position 1. The adapter must hide the cancel
        // action again, not keep the visibility it set for position 0.
        list.getAdapter().getView(1, row, list); // scrolled: the same row now shows 이용완료
        assertEquals("이용완료", text(row, R.id.seat_status));
        assertEquals(View.GONE, row.findViewById(R.id.seat_status_action).getVisibility());
    }

    @Test
    public void aQuestionClosedWithBackAsksAboutTheNextReservation() {
        // Adds a study-room booking in three days from 10:00 to 10:55, given in minutes since
        // midnight. It is made by another account with the default user as a member, so two rows
        // can be cancelled.
        SchoolServer.reserve(3, LocalDate.now().plusDays(3), 10 * 60, 10 * 60 + 55,
                SchoolServer.account("02020111111"), SchoolServer.account(TYPE + ID)); // made by another member
        MySeatHistory h = history("2");
        ListView list = h.seatList;
        list.getAdapter().getView(0, null, list).findViewById(R.id.seat_cancel).performClick();
        // cancel() closes the question as the Back key does, without pressing either button.
        dialog(h, 0).cancel(); // Back
        idle();
        // Dialog id 0 is reused, so the question for the second row must appear again with its own
        // message.
        list.getAdapter().getView(1, null, list).findViewById(R.id.seat_cancel).performClick();
        assertEquals("예약 구성원 전체 예약이 취소됩니다. 예약을  취소 하시겠습니까?",
                text(dialog(h, 0).getWindow().getDecorView(), R.id.contentTv));
    }

    @Test
    public void aCancelTappedWhileTheListReloadsAsksAboutThatRow() {
        ActivityController<MySeatHistory> c = Robolectric.buildActivity(MySeatHistory.class,
                new Intent(app, MySeatHistory.class).putExtra("type", "2")).setup();
        idle();
        ListView list = c.get().seatList;
        // From here on, background work is added to a list that is never run, so any reload
        // started later never answers.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        // Pausing and resuming starts a reload whose reply never comes. The tap below still uses
        // the rows that are already shown.
        c.pause().resume(); // back on the screen: the reload has not answered yet
        list.getAdapter().getView(0, null, list).findViewById(R.id.seat_cancel).performClick();
        assertEquals("예약 구성원 전체 예약이 취소됩니다. 예약을  취소 하시겠습니까?",
                text(dialog(c.get(), 0).getWindow().getDecorView(), R.id.contentTv));
    }

    /** Leaves the screen while it loads and comes back after the reply: the reload must not trip over it. */
    <A extends Activity> A reloadAfterALateReply(ActivityController<A> c) {
        // Keeps each background job in order until the test runs it by hand.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        c.setup();
        c.pause();
        // The first load's background part runs here. Its result is posted to the main looper but
        // is not handled until the next idle().
        held.remove(0).run(); // the first reply is in, not yet shown
        // Resuming must queue a second load, or the second remove(0) below throws
        // IndexOutOfBoundsException.
        c.resume(); // a new load starts
        // Delivers the late first reply while the second load is still pending.
        idle();
        // Runs the second load. The idle() after it shows its result.
        held.remove(0).run();
        idle();
        return c.get();
    }

    @Test
    public void aReloadAfterALateReplyShowsTheList() {
        MySeatHistory h = reloadAfterALateReply(Robolectric.buildActivity(MySeatHistory.class,
                new Intent(app, MySeatHistory.class).putExtra("type", "1")));
        assertEquals(2, h.seatList.getAdapter().getCount());
        MyNoReturnHistory n = reloadAfterALateReply(Robolectric.buildActivity(MyNoReturnHistory.class));
        assertEquals(2, n.listView.getAdapter().getCount());
    }
}
