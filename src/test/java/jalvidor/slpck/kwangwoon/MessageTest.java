/*
 * Drives the push-message screens under Robolectric against the in-process SchoolServer account,
 * so the server's message list is both the expected value and the place where a delete must land.
 * messages() reads that list afresh before and after each action. The list test goes from
 * rendering, to a long-press delete, to tapping a row. The reload test holds background tasks in a
 * list so rows are used while a reload is unfinished. The detail test opens MessageDetailView once
 * for each of its two closing buttons.
 */
package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.SchoolServer;

/** Push messages of the signed-in user: the list with delete, and one message's detail. */
public class MessageTest extends AppTestBase {

    /**
     * Reads the text of the TextView under the given id inside a row or root view; if that id is
     * not a TextView, the cast throws.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Looked up on each call, so after a delete it returns the server's current list rather than
     * an earlier snapshot; TYPE + ID is the account key used throughout these tests.
     */
    List<SchoolServer.Message> messages() {
        return SchoolServer.account(TYPE + ID).messages;
    }

    @Test
    public void listsDeletesAndOpensMessages() {
        // Captured before the screen opens, so later checks compare against the server's own
        // objects and not list positions, which shift after a delete.
        SchoolServer.Message first = messages().get(0), second = messages().get(1);
        MessageView view = Robolectric.buildActivity(MessageView.class).setup().get();
        idle();
        ListView list = view.findViewById(R.id.m_list);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.msg, text(row, R.id.text_title));
        assertEquals(first.date, text(row, R.id.text_subtitle));

        // Long-pressing position 1 targets the second message; only the position gets a real value
        // here, with a null view and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("메시지를  삭제하시겠습니까?", text(ask.getWindow().getDecorView(), R.id.textview));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(messages().contains(second));
        Dialog told = null;
        // Scans every shown dialog for one that is not the question and has the shared text view;
        // the last match wins, and if none matches, told stays null and the next line throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d != ask && d.findViewById(R.id.textview) != null) told = d;
        assertEquals("삭제되었습니다.", text(told.getWindow().getDecorView(), R.id.textview));
        // The list redraws with two rows, and row 1 now holds whatever the server lists at index
        // 1, which is the former third message.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(messages().get(1).msg, text(list.getAdapter().getView(1, null, list), R.id.text_title));

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(MessageDetailView.class.getName(), next.getComponent().getClassName());
        // Row 0 is still the first message, so its seq is passed as a string extra named push_seq.
        assertEquals(String.valueOf(first.seq), next.getStringExtra("push_seq"));
    }

    @Test
    public void rowsStayUsableWhileTheListReloads() {
        SchoolServer.Message first = messages().get(0), second = messages().get(1);
        ActivityController<MessageView> c = Robolectric.buildActivity(MessageView.class).setup();
        idle();
        MessageView view = c.get();
        ListView list = view.findViewById(R.id.m_list);
        List<Runnable> pending = new ArrayList<>();
        // From here on, background tasks are queued in pending instead of running, so the reload
        // started by pause and resume stays unfinished while the old rows are tapped.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        c.pause().resume(); // the list reloads; its rows stay shown meanwhile
        shadowOf(list).performItemClick(0);
        assertEquals(String.valueOf(first.seq), shadowOf(view).getNextStartedActivity().getStringExtra("push_seq"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // The direct executor is restored before draining, so the held reload and any task it
        // queues run at once on this thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pending.forEach(Runnable::run);
        // The delete question for the long-pressed row is answered only after the reload has
        // finished, yet it must still remove the second message captured before the reload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(messages().contains(second));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void detailShowsTheMessageMarksItReadAndCloses() {
        SchoolServer.Message m = messages().get(0);
        // The first message starts unread; opening the detail is what sets read on the server
        // object.
        assertFalse(m.read);
        // The same flow runs once for each button, so both OK and close must finish the activity;
        // on the second pass the message is already read.
        for (int button : new int[]{R.id.button_ok, R.id.button_close}) {
            MessageDetailView detail = Robolectric.buildActivity(MessageDetailView.class,
                    new Intent(app, MessageDetailView.class).putExtra("push_seq", String.valueOf(m.seq))).setup().get();
            idle();
            View root = detail.findViewById(R.id.main);
            assertEquals(m.date, text(root, R.id.send_date_view));
            assertEquals(m.msg, text(root, R.id.message_view).trim());
            assertTrue(m.read);
            detail.findViewById(button).performClick();
            assertTrue(detail.isFinishing());
        }
    }
}
