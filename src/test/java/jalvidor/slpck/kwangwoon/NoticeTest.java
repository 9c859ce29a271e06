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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.SchoolServer;

/** Notices: the paged list (12 seeded, 10 a page) and one notice's detail. */
public class NoticeTest extends AppTestBase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row and stops there, calling the list's scroll listener as the list does. */
    static void scrollToBottom(ListView list) {
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        int n = list.getAdapter().getCount();
        l.onScroll(list, n - 1, 1, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    @Test
    public void pagesToTheEndAndOpensANotice() {
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        idle();
        ListView list = notice.findViewById(R.id.notice);
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("열람실 소음 자제 요청", text(row, R.id.item_date_title));
        assertEquals(LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(row, R.id.item_date_date));

        scrollToBottom(list); // page 2 adds the last 2
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("도서관 이용 안내", text(list.getAdapter().getView(11, null, list), R.id.item_date_title));
        scrollToBottom(list); // page 3 adds nothing: the end
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(SchoolServer.requests().contains("notice verb=list&bbs_id=1&pn=3"));
        ShadowToast.reset();
        scrollToBottom(list);
        assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(SchoolServer.requests().stream().noneMatch(r -> r.endsWith("pn=4")));

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(notice).getNextStartedActivity();
        assertEquals(NotiDetailView.class.getName(), next.getComponent().getClassName());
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
        String html = shadowOf((WebView) detail.findViewById(R.id.noti_content)).getLastLoadData().data;
        assertTrue(html, html.contains("<img src=\"https://campus.example/upload/notice/1012.png\">"));
        assertTrue(html.startsWith("<p>열람실 소음 자제 요청에 대해 알려 드립니다.</p>"));

        detail.findViewById(R.id.imageNotiBack).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void failedDetailLoadShowsTheErrorDialog() {
        Robolectric.buildActivity(NotiDetailView.class,
                new Intent(app, NotiDetailView.class).putExtra("content_id", "999").putExtra("gubun", "")).setup();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("네트워크 연결 상태를 확인해 주세요.", shadowOf(d).getMessage().toString());
    }
}
