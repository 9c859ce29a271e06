package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.SchoolServer;

/** Seat-use and study-room history (MySeatHistory) and the no-return history (MyNoReturnHistory). */
public class HistoryTest extends AppTestBase {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    MySeatHistory history(String type) {
        MySeatHistory h = Robolectric.buildActivity(MySeatHistory.class,
                new Intent(app, MySeatHistory.class).putExtra("type", type)).setup().get();
        idle();
        return h;
    }

    static AlertDialog dialog(Activity a, int id) {
        return (AlertDialog) shadowOf(a).getDialogById(id);
    }

    static void yes(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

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
        assertEquals(a.seatHistory.get(0)[2], text(row, R.id.item_seat_seatinfo));
        assertEquals("35번", text(row, R.id.seat_status));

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

        coming.findViewById(R.id.seat_cancel).performClick();
        AlertDialog ask = dialog(h, 0);
        assertEquals("예약 구성원 전체 예약이 취소됩니다. 예약을  취소 하시겠습니까?", text(ask.getWindow().getDecorView(), R.id.contentTv));
        yes(ask);
        AlertDialog told = dialog(h, 1);
        assertEquals("예약이 취소되었습니다.", text(told.getWindow().getDecorView(), R.id.contentTv));
        yes(told);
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
}
