/*
 * Drives the group study-room screens against the SchoolServer test server and checks both what
 * each screen shows and the query it sends. Static helpers wrap the common steps: opening an
 * activity, answering the latest AlertDialog, reading the last request to a server file, and
 * building a fresh timetable row or slot view. A typical flow opens StudyRoomMap, picks day +2
 * from its seven-day picker and taps a free slot. It then fills the companions in
 * StudyRoomReserveInsert and confirms. holdLoads parks AsyncTask work, so a test can act while a
 * load is still pending and release it afterwards.
 */
package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.FourSlotRoomAdapter;
import app.adapter.ThreeSlotRoomAdapter;
import app.adapter.TwoSlotRoomAdapter;
import jalvidor.slpck.kwangwoon.util.TextProgressBar;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.SchoolServer;

/** Group study rooms: timetable, reservation form, study-room list. */
public class StudyRoomTest extends AppTestBase {
    /**
     * Uses the same yyyyMMdd form that search_date and the SYSDATE extra carry, so expected
     * queries can be built straight from LocalDate.
     */
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Day +2: every slot is in the future whatever the clock says (room 5 is booked 10:00-10:55 there). */
    static final String DAY2 = LocalDate.now().plusDays(2).format(YMD);

    /**
     * Returns the most recently shown AlertDialog, so each helper acts on whatever dialog the last
     * tap opened rather than on an older one.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Picks a list item by index, then confirms with the positive button, the two steps the
     * single-choice pickers here need. Indexes follow the dialog's list order, so 2 in the date
     * picker is day +2.
     */
    static void choose(int item) {
        AlertDialog d = dialog();
        shadowOf(d).clickOnItem(item);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Scans every logged request and keeps the last entry that starts with the file name plus a
     * space, returning only the text after it. For example, "xml_study_room_map.php
     * room_seat_no=4a&search_date=..." yields "room_seat_no=4a&search_date=...". A null result
     * means that file was never requested, which the error tests use to show that no reservation
     * was sent.
     */
    static String lastRequest(String file) {
        String last = null;
        for (String r : SchoolServer.requests()) if (r.startsWith(file + " ")) last = r.substring(file.length() + 1);
        return last;
    }

    /**
     * Runs the activity through setup() and then calls idle(). Tests that must act before the
     * first load finishes build the activity themselves instead.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /**
     * ROOMGB picks the room type. The tests pass 4b, 6 and 10 here, while Main and the room list
     * lead to the 4a map.
     */
    static StudyRoomMap map(String roomGb) {
        return open(StudyRoomMap.class, new Intent().putExtra("ROOMGB", roomGb));
    }

    /** Picks the k-th day of the date picker (0 = today). */
    static void pickDay(StudyRoomMap m, int k) {
        m.findViewById(R.id.txt_date).performClick();
        choose(k);
    }

    /** Holds the AsyncTask work started from now on, as a load still on its way; run them to finish it. */
    static List<Runnable> holdLoads() {
        // Work is only queued in the returned list. The caller must run every entry and then call
        // idle(), or the held loads never complete.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /**
     * getView with a null convertView builds a new row from the adapter's current data on each
     * call, so after a reload a row must be fetched again rather than reused.
     */
    static View row(StudyRoomMap m, int pos) {
        return m.seatList.getAdapter().getView(pos, null, m.seatList);
    }

    /**
     * slotId picks the room column within a row. A slot with a click listener is free, and one
     * without is taken or closed; this is how the tests read availability.
     */
    static View slot(StudyRoomMap m, int pos, int slotId) {
        return row(m, pos).findViewById(slotId);
    }

    /**
     * Main's study-room button leads to today's 4a timetable. The date picker, the type menu and
     * the room-type button each reload it, and the chosen day carries over when the type changes.
     */
    @Test
    public void timetableFromMainShowsTodayAndSwitchesDayAndType() {
        Main main = open(Main.class, new Intent());
        main.findViewById(R.id.studyRoom).performClick();
        StudyRoomMap m = open(StudyRoomMap.class, shadowOf(main).getNextStartedActivity());

        String today = LocalDate.now().format(YMD);
        assertEquals("room_seat_no=4a&search_date=" + today, lastRequest("xml_study_room_map.php"));
        assertTrue(m.seatList.getAdapter() instanceof FourSlotRoomAdapter);
        // There are 13 rows an hour apart, starting at 09:00, so row pos covers hour 9+pos, up to
        // 21:00.
        assertEquals(13, m.seatList.getAdapter().getCount());
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), m.dateText.getText().toString());
        assertEquals("09:00 ~ 10:00", ((TextView) row(m, 0).findViewById(R.id.txt_start_end_time)).getText().toString());
        // today's past hours are closed
        int hour = LocalTime.now().getHour();
        // A row is open only when 9+pos is later than the current hour. At 14:30, for example,
        // rows 0 to 5 (09:00 to 14:00) are closed and rows 6 (15:00) onward are open.
        for (int pos = 0; pos < 13; pos++) {
            assertEquals(9 + pos > hour, slot(m, pos, R.id.slot1Image).hasOnClickListeners());
        }

        m.findViewById(R.id.txt_date).performClick();
        // The picker has seven items: today at index 0, then the next six days.
        assertEquals(7, shadowOf(dialog()).getItems().length);
        choose(2);
        assertEquals("room_seat_no=4a&search_date=" + DAY2, lastRequest("xml_study_room_map.php"));
        assertTrue(slot(m, 1, R.id.slot1Image).hasOnClickListeners());   // room 4, 10:00 free
        assertFalse(slot(m, 1, R.id.slot2Image).hasOnClickListeners());  // room 5, 10:00 booked

        m.findViewById(R.id.txt_mainmenu).performClick();
        // Menu item 3 switches to the ten-person rooms, which have two slots per row. The date
        // stays at day +2.
        choose(3);
        assertEquals("room_seat_no=10&search_date=" + DAY2, lastRequest("xml_study_room_map.php"));
        assertTrue(m.seatList.getAdapter() instanceof TwoSlotRoomAdapter);
        assertEquals("그룹스터디룸 10인실", m.titleText.getText().toString());
        View late = row(m, 9); // 18:00: room 13 is closed, its slot hidden
        assertTrue(late.findViewById(R.id.slot1Image).hasOnClickListeners());
        assertEquals(View.INVISIBLE, late.findViewById(R.id.slot2Image).getVisibility());
        assertFalse(late.findViewById(R.id.slot2Image).hasOnClickListeners());

        m.findViewById(R.id.roomType_button_6).performClick();
        choose(2);
        assertTrue(m.seatList.getAdapter() instanceof ThreeSlotRoomAdapter);
        assertEquals("room_seat_no=6&search_date=" + DAY2, lastRequest("xml_study_room_map.php"));
    }

    /**
     * The activity is built without open() and with loads held, so the date tap comes before any
     * day list has arrived. That tap only has to not fail; the picker is then checked once the
     * held load has run.
     */
    @Test
    public void timetableDateTappedBeforeTheFirstLoad() {
        List<Runnable> loads = holdLoads();
        StudyRoomMap m = Robolectric.buildActivity(StudyRoomMap.class, new Intent()).setup().get();
        m.findViewById(R.id.txt_date).performClick(); // no days known yet: nothing to pick
        loads.forEach(Runnable::run);
        idle();
        m.findViewById(R.id.txt_date).performClick();
        assertEquals(7, shadowOf(dialog()).getItems().length);
    }

    /** Taps a free slot of the map opened on ROOMGB at day +2 and opens the form it starts. */
    StudyRoomReserveInsert form(String roomGb, int pos, int slotId) {
        StudyRoomMap m = map(roomGb);
        pickDay(m, 2);
        slot(m, pos, slotId).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        // A slot without a click listener starts nothing, so i is null and the test fails on this
        // line.
        assertEquals(StudyRoomReserveInsert.class.getName(), i.getComponent().getClassName());
        return open(StudyRoomReserveInsert.class, i);
    }

    /**
     * Focusing a companion field opens the identity-type dialog, and the chosen index becomes the
     * digit placed before the ID in student_arr. For example, type 0 with 2020111111 gives
     * 02020111111, and type 1 with 2021500001 gives 12021500001. The ID is typed only after the
     * choice is made.
     */
    static void companion(StudyRoomReserveInsert f, int fieldId, int type, String id) {
        EditText e = f.findViewById(fieldId);
        e.requestFocus();
        assertEquals("신분 선택", shadowOf(dialog()).getTitle().toString());
        choose(type);
        e.setText(id);
    }

    /**
     * Taps submit and accepts the confirmation prompt. It then returns the text of the dialog that
     * follows, which is either the success message or the error the form or server reports.
     */
    static String confirm(StudyRoomReserveInsert f) {
        f.findViewById(R.id.do_set).performClick();
        assertEquals("예약 신청하시겠습니까?", shadowOf(dialog()).getMessage().toString());
        ok();
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void reserveSixPersonRoomThenMapShowsItTaken() {
        StudyRoomMap m = map("6");
        pickDay(m, 2);
        slot(m, 3, R.id.slot2Image).performClick(); // room 3, 12:00
        // The six-person map finishes itself once a slot is tapped, unlike the ten-person map in
        // the error test, which stays open under the form.
        assertTrue(m.isFinishing());
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals("3", i.getStringExtra("ROOMNUM"));
        assertEquals("6", i.getStringExtra("ROOMGB"));
        assertEquals(DAY2, i.getStringExtra("SYSDATE"));
        assertEquals("1200", i.getStringExtra("STARTTIME"));

        StudyRoomReserveInsert f = open(StudyRoomReserveInsert.class, i);
        assertEquals(ID, ((TextView) f.findViewById(R.id.stu_id1)).getText().toString());
        companion(f, R.id.stu_id2, 0, "2020111111");
        companion(f, R.id.stu_id3, 1, "2021500001");
        // The one-hour button stretches the booking over two rows: start 1200, end 1355, instead
        // of the 55-minute end that a plain booking gets.
        f.findViewById(R.id.time_1Hour).performClick();
        assertEquals("예약이 완료되었습니다.", confirm(f));
        assertEquals("room_no=3&search_date=" + DAY2 + "&student_arr=02019123456|02020111111|12021500001"
                + "&start_time=1200&end_time=1355", lastRequest("xml_study_room_reserve.php"));
        ok();
        assertTrue(f.isFinishing());
        assertEquals(MySeat.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());

        // A fresh map shows rows 3 and 4 (12:00 and 13:00) taken and row 5 (14:00) still free,
        // which matches the 1200 to 1355 booking.
        StudyRoomMap again = map("6");
        pickDay(again, 2);
        assertFalse(slot(again, 3, R.id.slot2Image).hasOnClickListeners());
        assertFalse(slot(again, 4, R.id.slot2Image).hasOnClickListeners());
        assertTrue(slot(again, 5, R.id.slot2Image).hasOnClickListeners());
    }

    @Test
    public void reserveFourPersonRoomFor55Minutes() {
        // With no duration button pressed, the end time is 55 minutes after the start: 1100 to
        // 1155.
        StudyRoomReserveInsert f = form("4b", 2, R.id.slot3Image); // room 10, 11:00
        companion(f, R.id.stu_id2, 0, "2020111111");
        assertEquals("예약이 완료되었습니다.", confirm(f));
        assertEquals("room_no=10&search_date=" + DAY2 + "&student_arr=02019123456|02020111111"
                + "&start_time=1100&end_time=1155", lastRequest("xml_study_room_reserve.php"));
    }

    @Test
    public void reserveShowsMemberErrorsAndTakenSlot() {
        StudyRoomReserveInsert f = form("10", 4, R.id.slot1Image); // room 1, 13:00
        assertFalse(f.isFinishing()); // the two-slot map stays open, the form opens over it
        // Entering the signed-in user's own ID as a companion triggers the duplicate-user error.
        companion(f, R.id.stu_id2, 0, ID);
        assertEquals("중복 사용자가 있습니다.", confirm(f));
        ok();
        ((EditText) f.findViewById(R.id.stu_id2)).setText("2020-111");
        // The hyphen fails the form's check that IDs contain only digits and letters.
        assertEquals("학번은 숫자와영문만 입력가능합니다.", confirm(f));
        ok();
        // Neither error let a reservation request through to the server.
        assertNull(lastRequest("xml_study_room_reserve.php"));

        // room 5 at 10:00 on day +2 is booked on the server (seed): the form of a stale map
        Intent stale = new Intent().putExtra("ROOMNUM", "5").putExtra("ROOMGB", "4").putExtra("ROOMGB_ab", "4a")
                .putExtra("STARTTIME", "1000").putExtra("SYSDATE", DAY2).putExtra("SCROLLY", "0");
        // These hand-built extras mimic what an outdated map would pass. The server refuses
        // because the slot is booked, and the form stays open after the error.
        StudyRoomReserveInsert g = open(StudyRoomReserveInsert.class, stale);
        companion(g, R.id.stu_id2, 0, "2020111111");
        assertEquals("이미 예약된 시간입니다.", confirm(g));
        ok();
        assertFalse(g.isFinishing());
    }

    @Test
    public void reserveErrorClosedWithBackThenAnotherError() {
        StudyRoomReserveInsert f = form("10", 4, R.id.slot1Image);
        companion(f, R.id.stu_id2, 0, ID);
        assertEquals("중복 사용자가 있습니다.", confirm(f));
        dialog().onBackPressed();
        idle();
        ((EditText) f.findViewById(R.id.stu_id2)).setText("2020-111");
        assertEquals("학번은 숫자와영문만 입력가능합니다.", confirm(f));
    }

    @Test
    public void studyRoomListOpensTimetableAndHome() {
        // The room list loads 13 rooms. Row 0 shows the room title and a progress-bar text of
        // 0/13.
        StudyRoomlist l = open(StudyRoomlist.class, new Intent());
        ListView list = l.findViewById(R.id.room_list);
        assertEquals(13, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("그룹스터디룸 1실", ((TextView) row.findViewById(R.id.course_ing_title)).getText().toString());
        assertEquals("0/13", ((TextProgressBar) row.findViewById(R.id.course_ing_progress)).text);

        shadowOf(list).performItemClick(3); // room 4 is not opened
        assertNull(shadowOf(l).getNextStartedActivity());
        // Room 1 opens the same today's 4a timetable that Main's button opens.
        shadowOf(list).performItemClick(0);
        Intent i = shadowOf(l).getNextStartedActivity();
        StudyRoomMap m = open(StudyRoomMap.class, i);
        assertEquals("room_seat_no=4a&search_date=" + LocalDate.now().format(YMD), lastRequest("xml_study_room_map.php"));
        assertTrue(m.seatList.getAdapter() instanceof FourSlotRoomAdapter);

        // The home button finishes the list and starts MySeat.
        l.findViewById(R.id.btn_home).performClick();
        assertTrue(l.isFinishing());
        assertEquals(MySeat.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studyRoomListReadsAReplySentInPieces() {
        // The server sends its reply in pieces, and the list must still assemble all 13 rooms from
        // it.
        SchoolServer.splitReplies = true;
        StudyRoomlist l = open(StudyRoomlist.class, new Intent());
        assertEquals(13, ((ListView) l.findViewById(R.id.room_list)).getAdapter().getCount());
    }

    @Test
    public void studyRoomListRowTappedDuringReload() {
        ActivityController<StudyRoomlist> c = Robolectric.buildActivity(StudyRoomlist.class, new Intent()).setup();
        idle();
        // The first load has already completed under idle(), and only the reload after
        // pause/resume is held. The tap therefore lands while the list still holds the first
        // load's rows, and row 1 still gives ROOM_NO 2.
        List<Runnable> loads = holdLoads();
        c.pause().resume(); // back on the screen: the list reloads
        shadowOf((ListView) c.get().findViewById(R.id.room_list)).performItemClick(1);
        assertEquals("2", shadowOf(c.get()).getNextStartedActivity().getStringExtra("ROOM_NO"));
        loads.forEach(Runnable::run);
        idle();
    }

    @Test
    public void studyRoomListRowTappedAfterAFailedReload() {
        ActivityController<StudyRoomlist> c = Robolectric.buildActivity(StudyRoomlist.class, new Intent()).setup();
        idle();
        // From here on, requests to the list file fail, so the reload errors out and the tap must
        // rely on the rows from the first load.
        SchoolServer.failing = "xml_sroom_status_list.php";
        c.pause().resume(); // the reload fails
        idle();
        shadowOf((ListView) c.get().findViewById(R.id.room_list)).performItemClick(1);
        assertEquals("2", shadowOf(c.get()).getNextStartedActivity().getStringExtra("ROOM_NO"));
    }
}
