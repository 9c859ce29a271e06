/*
 * Tests the notice list's paging and the notice detail against the SchoolServer fixture, which
 * seeds twelve notices served ten to a page. scrollToBottom imitates a user reaching the last row
 * by calling the list's own scroll listener, and the tests check both adapter counts and the
 * server's request log. Other tests hold background tasks so rows are tapped while a reload is
 * unfinished, run a page fetch without letting the main thread take the result yet, and replace
 * the first seeded notice body to check that the detail WebView gets it whole.
 */
package jalvidor.slpck.kwangwoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import jalvidor.model.DateEntry;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import server.SchoolServer;

/** Notices: the paged list (12 seeded, 10 a page) and one notice's detail. */
public class NoticeTest extends AppTestBase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row and stops there, calling the list's scroll listener as the list does. */
    static void scrollToBottom(ListView list) {
        // The listener is read through reflection from the private AbsListView field
        // mOnScrollListener, because ListView offers no getter for it.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        int n = list.getAdapter().getCount();
        // Reports the last row as the first and only visible row out of n; with 10 rows that is
        // first 9, count 1, total 10.
        l.onScroll(list, n - 1, 1, n);
        // The idle state change comes after the scroll call, in the same order a real list reports
        // a scroll that has stopped.
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    @Test
    public void pagesToTheEndAndOpensANotice() {
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        idle();
        ListView list = notice.findViewById(R.id.notice);
        // The first page fills the adapter with ten rows.
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("열람실 소음 자제 요청", text(row, R.id.item_date_title));
        // The newest notice is dated three days before today, shown as yyyy.MM.dd.
        assertEquals(LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(row, R.id.item_date_date));

        scrollToBottom(list); // page 2 adds the last 2
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("도서관 이용 안내", text(list.getAdapter().getView(11, null, list), R.id.item_date_title));
        // A third page is still requested once, as pn=3, and returns no rows, which tells the
        // screen it has reached the end.
        scrollToBottom(list); // page 3 adds nothing: the end
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(SchoolServer.requests().contains("notice verb=list&bbs_id=1&pn=3"));
        // Toast history is cleared so the next check sees only the toast from the scroll after the
        // end was found.
        ShadowToast.reset();
        scrollToBottom(list);
        assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
        // Once the end is known, a further scroll only shows the last-page toast and no pn=4
        // request is sent.
        assertTrue(SchoolServer.requests().stream().noneMatch(r -> r.endsWith("pn=4")));

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(notice).getNextStartedActivity();
        assertEquals(NotiDetailView.class.getName(), next.getComponent().getClassName());
        // Row 0's id goes to the detail as the content_id extra.
        assertEquals("1012", next.getStringExtra("content_id"));
    }

    @Test
    public void detailShowsTheNoticeWithAbsoluteUploadPaths() {
        NotiDetailView detail = Robolectric.buildActivity(NotiDetailView.class,
                new Intent(app, NotiDetailView.class).putExtra("content_id", "1012").putExtra("gubun", "")).setup().get();
        idle();
        View root = detail.findViewById(R.id.theLayout);
        assertEquals("열람실 소음 자제 요청", text(root, R.id.noti_name));
        assertEquals("학술정보원", text(root, R.id.noti_author));
        assertEquals(LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(root, R.id.noti_day));
        // The body is loaded into the WebView with a base URL; data is the HTML that was passed
        // in.
        String html = shadowOf((WebView) detail.findViewById(R.id.noti_content)).getLastLoadDataWithBaseURL().data;
        // The image source in the loaded HTML must be an absolute URL under the notice upload
        // path.
        assertTrue(html, html.contains("<img src=\"https://campus.example/upload/notice/1012.png\">"));
        assertTrue(html.startsWith("<p>열람실 소음 자제 요청에 대해 알려 드립니다.</p>"));

        detail.findViewById(R.id.imageNotiBack).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void comingBackFromANoticeReloadsTheListWithoutDuplicates() {
        ActivityController<Notice> c = Robolectric.buildActivity(Notice.class).setup();
        idle();
        Notice notice = c.get();
        ListView list = notice.findViewById(R.id.notice);
        // Page 2 is loaded first so that row 11 exists to tap.
        scrollToBottom(list); // page 2
        for (int back = 0; back < 2; back++) {
            shadowOf(list).performItemClick(11);
            assertEquals("1001", shadowOf(notice).getNextStartedActivity().getStringExtra("content_id"));
            // Stopping and later restarting stands for leaving to the detail and coming back with
            // Back.
            c.pause().stop();
            List<Runnable> pending = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(pending::add);
            c.restart().start().resume(); // back: the list reloads; its rows stay shown and usable meanwhile
            // While the reload is held, tapping row 0 still uses the rows already shown.
            shadowOf(list).performItemClick(0);
            assertEquals("1012", shadowOf(notice).getNextStartedActivity().getStringExtra("content_id"));
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            pending.forEach(Runnable::run);
            idle();
            // After the reload the adapter holds page 1 only: ten rows, not ten added on top of
            // the earlier twelve.
            assertEquals(10, list.getAdapter().getCount());
            scrollToBottom(list);
            scrollToBottom(list); // page 3 adds nothing: the end
            // Content ids go into a set, so a duplicate row would make the set smaller than the
            // adapter count; on both round trips both must be 12.
            Set<String> rows = new HashSet<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((DateEntry) list.getAdapter().getItem(i)).contentId);
            assertEquals(12, rows.size());
            assertEquals(12, list.getAdapter().getCount());
        }
    }

    @Test
    public void aLaterPageReachesTheAdapterOnTheMainThread() {
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        idle();
        ListView list = notice.findViewById(R.id.notice);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The same end-of-list signal as scrollToBottom, but without its idle(), so the
        // main-thread step that hands page 2 to the adapter has not run yet.
        l.onScroll(list, 9, 1, 10);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 is fetched (inline here); until the main thread takes the result, the adapter still
        // holds the rows the list was told of.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        idle();
        // After idle() both the list's own count and the adapter's count are 12, so the list was
        // told of the new rows.
        assertEquals(12, list.getCount());
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void detailShowsABodyWithPercentAndHashWhole() {
        // The seeded notices are a private static list of string arrays in SchoolServer, read by
        // reflection; index 4 of the first entry is the body the detail shows.
        List<String[]> notices = ReflectionHelpers.getStaticField(SchoolServer.class, "notices");
        // % and # are special characters in URLs, so this body checks that the page reaches the
        // WebView unchanged, as text/html in utf-8.
        notices.get(0)[4] = "<p>시험기간에는 좌석의 50%를 #2 열람실로 옮깁니다.</p><p>감사합니다.</p>";
        NotiDetailView detail = Robolectric.buildActivity(NotiDetailView.class,
                new Intent(app, NotiDetailView.class).putExtra("content_id", "1012").putExtra("gubun", "")).setup().get();
        idle();
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) detail.findViewById(R.id.noti_content)).getLastLoadDataWithBaseURL();
        assertEquals("<p>시험기간에는 좌석의 50%를 #2 열람실로 옮깁니다.</p><p>감사합니다.</p>", shown.data);
        assertEquals("text/html", shown.mimeType);
        assertEquals("utf-8", shown.encoding);
    }

    @Test
    public void failedDetailLoadShowsTheErrorDialog() {
        // Content id 999 leads to a failed detail load, which is reported in a showing alert with
        // the network-check message.
        Robolectric.buildActivity(NotiDetailView.class,
                new Intent(app, NotiDetailView.class).putExtra("content_id", "999").putExtra("gubun", "")).setup();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("네트워크 연결 상태를 확인해 주세요.", shadowOf(d).getMessage().toString());
    }
}
