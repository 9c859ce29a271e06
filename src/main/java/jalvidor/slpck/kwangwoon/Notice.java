/*
 * Shows a paged list of notices and opens NotiDetailView for the tapped row. onResume resets to
 * page 1 and calls loadNotices, which starts LoadNoticeListTask to fetch that page through
 * RemoteTask. onPostExecute replaces or extends notiList and signals the handler with 0 for
 * success or 1 for failure. On success the handler builds the adapter or refreshes it, and it
 * marks the end of the list when a page added no rows. Letting the list settle at its bottom asks
 * for the next page, or shows a last-page toast once endOfList is set.
 */
package jalvidor.slpck.kwangwoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.DateListAdapter;
import app.remote.RemoteTask;

import androidx.core.view.WindowCompat;
import app.messaging.AppComponent;

import jalvidor.model.DateEntry;

import util.AppUtil;

import java.util.ArrayList;

import androidx.core.view.ViewCompat;

public class Notice extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Handler code for a successful load; onPostExecute sends 1 on failure.
     */
    public static final int ZERO = 0;
    public Notice activity = null;
    public ListView listView = null;
    public DateListAdapter adapter = null;
    public ArrayList<DateEntry> notiList;

    /**
     * Set by onScroll and read when scrolling stops, so a page is requested only after the list
     * rests at its last row.
     */
    public boolean atBottom;
    /**
     * Set by the handler when a later page added nothing. It is cleared on resume or when a page
     * adds rows.
     */
    public boolean endOfList = false;
    public Toast lastPageToast;

    public SharedPreferences prefs = null;

    /**
     * One-based page number sent as "pn"; onPostExecute steps it back after a failed later page.
     */
    public int page = 1;
    /**
     * loadedCount is the list size before the latest page request, and newCount is the size after
     * it; the handler compares them.
     */
    public int loadedCount;
    public int newCount = 0;

    public ProgressDialog progressDialog;

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if( msg.what == ZERO ) {
                if( notiList != null ) {
                    // Page 1 builds a fresh adapter over the list just assigned in onPostExecute.
                    // Later pages were added into that same list, so notifying the adapter is
                    // enough for them.
                    if(page == 1) {
                        loadedCount = notiList.size();
                        Log.i("MyTag", "1, size:" + notiList.size());
                        adapter = new DateListAdapter(activity, R.layout.notice, notiList);
                        listView.setAdapter(adapter);
                    } else {
                        newCount = notiList.size();
                        Log.i("MyTag", "not 1, size:" + notiList.size());
                        // For example, 10 rows before the request and still 10 after means the
                        // page was empty, so endOfList becomes true; 20 after leaves it false.
                        if(loadedCount == newCount){
                            endOfList = true;
                        } else {
                            endOfList = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Log.i("SH", "CCCC");
                    AppUtil.showNetworkError(activity);
                }
            } else {
                AppUtil.showNetworkError(activity);
            }
        }
    };

    // Shows the progress dialog and loads the current page.
    public final void loadNotices() {
        Log.i("SH", "BBBB");
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = ProgressDialog.show(this, "",
                getString(R.string.loading_msg), true, true);
        // The first load starts from an empty list. A reload keeps the list shown until the task
        // replaces it, so rows tapped meanwhile are still in it.
        if (notiList == null){
            notiList = new ArrayList<>();
        }
        new LoadNoticeListTask().execute();
    }

    @Override
    @Deprecated
    public final Dialog onCreateDialog( int id ) {
        // Legacy dialog factory. Id 1 is an alert whose retry button only closes it and removes
        // it, so showDialog(1) would build it anew.
        final String RETRY = getString(R.string.retry);
        Dialog dialog = null;
        switch( id ) {
            case 1:
                DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        removeDialog(1);
                    }
                };
                dialog = new AlertDialog.Builder( this )
                        .setMessage( null )
                        .setPositiveButton(RETRY, quitListener)
                        .create();
                break;
        }
        return dialog;
    }

    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.notice_board );

        //엣지 투 엣지를 활성화(기기 화면을 끝까지 사용 가능)
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.theLayout),new AppComponent(3));

        activity = this;
        lastPageToast = Toast.makeText(this, "마지막 페이지 입니다.", Toast.LENGTH_SHORT);

        prefs = getSharedPreferences( "preferences", Context.MODE_PRIVATE );

        listView = (ListView) findViewById(R.id.notice);
        listView.setOnItemClickListener( this );
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(this);
        listView.setDivider(null);

        ImageView imageNoticeBack = (ImageView) findViewById(R.id.imageNotiBack);
        imageNoticeBack.setOnClickListener( this );
        atBottom = false;
        endOfList = false;
        page = 1;
        loadedCount = 0;
        newCount = 0;
    }

    @Override
    public void onClick( View v ) {
        switch( v.getId() ) {
            case R.id.imageNotiBack:
                if (progressDialog != null)
                    progressDialog.dismiss();
                finish();
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
        Intent newActivity = new Intent(this, NotiDetailView.class);
        // CLEAR_TOP reuses an existing NotiDetailView in the task stack instead of stacking
        // another copy.
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newActivity.putExtra("content_id", notiList.get(position).contentId);
        // NotiDetailView reads only "content_id"; "gubun" is sent empty.
        newActivity.putExtra("gubun", "");
        this.startActivity(newActivity);
    }
    /**
     * Runs the fetch off the main thread; page is read when the task starts, so it must be set
     * before execute.
     */
    public final class LoadNoticeListTask extends AsyncTask<String, Void, ArrayList<DateEntry>> {
        @Override
        public final ArrayList<DateEntry> doInBackground(String... params) {
            String queryString = "list";
            String id = "1";
            String pn = String.valueOf(page);
            StringBuffer sb = new StringBuffer();
            RemoteTask remoteTask = new RemoteTask(sb);
            // For the second page the body is "verb=list&bbs_id=1&pn=2".
            sb.append("verb").append("=").append(queryString);
            sb.append("&").append("bbs_id").append("=").append(id);
            sb.append("&").append("pn").append("=").append(pn);
            Log.i("SH", "sb: " + sb);
            // A null return is treated as a failed load in onPostExecute.
            return remoteTask.fetchDates();
        }

        @Override
        public final void onPostExecute(ArrayList<DateEntry> result) {
            // The list the adapter shows changes here, on the main thread, right before the handler
            // redraws it. Page 1 replaces the list with the fetched one and later pages append to
            // it. A failed load leaves the list as it is, and a failed later page is asked for again
            // at the next scroll to the bottom.
            if (result == null) {
                if (page > 1)
                    page--;
            } else if (page == 1) {
                notiList = result;
            } else {
                notiList.addAll(result);
            }
            try {
                // what 1 makes the handler show the network error.
                handler.sendEmptyMessage(result != null ? ZERO : 1);
            } catch (IllegalStateException e) {
                System.out.println("예외 발생");
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.i("SH", "AAAA");
        // Without network nothing reloads and the list keeps its last contents.
        if (AppUtil.isNetworkAvailable(this)) {
            // Coming back loads from page 1 again; a later page is already in the list, and
            // fetching it again would append its entries a second time.
            page = 1;
            endOfList = false;
            loadNotices();
        }
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total > 0 test stops an empty list, where 0 + 0 >= 0, from counting as at the
        // bottom. For example, first 3 + visible 7 >= total 10 is at the bottom.
        atBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount;
    }

    public final void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
        // Acting only on SCROLL_STATE_IDLE asks for a page once per settled scroll, not on every
        // onScroll call.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom) {
            // Records the size before the next page so the handler can tell whether that page
            // added rows.
            loadedCount = notiList.size();
            if(endOfList) {
                lastPageToast.show();
            } else {
                page++;
                Log.i("MyTag", "page: " + page);
                if (AppUtil.isNetworkAvailable(this)) {
                    loadNotices();
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            // Listen to the back key.
            if (progressDialog != null)
                progressDialog.dismiss();
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
