/*
 * Shows a single notice whose id arrives as the "content_id" intent extra. When the network is
 * available, onCreate shows a progress dialog and starts LoadNotiDetailTask. The task POSTs a form
 * query, reads the whole XML reply and parses its title, author, insert_date and content tags into
 * a DateEntry. The task stores that DateEntry in the notiInfo field, or null on failure.
 * onPostExecute then posts an empty message to the handler. The handler dismisses the dialog and
 * either fills the views or reports a network error.
 */
package jalvidor.slpck.kwangwoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import app.messaging.AppComponent;

import jalvidor.model.DateEntry;

import util.AppUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import androidx.core.view.ViewCompat;

public class NotiDetailView extends Activity implements View.OnClickListener {

    /**
     * Message code sent from onPostExecute; this handler never reads msg.what.
     */
    public static final int ZERO = 0;
    public String contentId;

    /**
     * Written by the background task when it finishes and read by the handler; it stays null until
     * then and becomes null on any caught failure.
     */
    public DateEntry notiInfo = null;

    public NotiDetailView activity = null;

    public TextView titleView;
    public TextView authorView;
    public TextView dateView;
    public WebView contentView = null;
    public ImageView backButton;

    public ProgressDialog progressDialog;

    /**
     * Built without a Looper while the activity is constructed, so it binds to the main thread and
     * handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            if (progressDialog != null)
                progressDialog.dismiss();

            // Any caught failure in the task ends here, after the dialog is gone.
            if (notiInfo == null) {
                Log.i("MyTag", "mNotiInfo: null");
                AppUtil.showNetworkError(activity);
                return;
            }
            // A reply with no title tag fills nothing and leaves the screen blank.
            if (notiInfo.title != null) {
                // The body is loaded with a null base URL, so relative "/upload" image paths are
                // given the server's host to resolve.
                String content = notiInfo.content.replace("src=\"/upload", "src=\"https://campus.example/upload");
                titleView.setText(notiInfo.title);
                authorView.setText(notiInfo.author);
                // insert_date is expected as yyyyMMdd and is shown with dots between year, month
                // and day.
                dateView.setText(AppUtil.changeDateFormat(notiInfo.insertDate, "yyyyMMdd", "yyyy.MM.dd"));
                contentView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noti_detail);

        //엣지 투 엣지를 활성화(기기 화면을 끝까지 사용 가능)
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.theLayout),new AppComponent(2));

        activity = this;

        float screenDensity = getResources().getDisplayMetrics().density;
        // Requires extras carrying "content_id"; Notice.onItemClick supplies it.
        contentId = getIntent().getExtras().getString("content_id");

        titleView = (TextView) findViewById(R.id.noti_name);
        // Derives a text size in sp from the layout's pixel size. For example, 36 px at density
        // 2.0 gives 36 × 0.4 / (2.0 × 0.45) = 16.
        float resizeRate = titleView.getTextSize() * (float)0.4 / (screenDensity * (float)0.45);

        authorView = (TextView) findViewById(R.id.noti_author);
        dateView = (TextView) findViewById(R.id.noti_day);
        contentView = (WebView) findViewById(R.id.noti_content);

        backButton = (ImageView) findViewById(R.id.imageNotiBack);

        titleView.setTextSize(resizeRate);
        authorView.setTextSize(resizeRate);
        dateView.setTextSize(resizeRate);

        WebSettings settings = contentView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // The WebView's default font size is the same value truncated to an int, so 16.7 becomes
        // 16.
        settings.setDefaultFontSize((int)resizeRate);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        ImageView home = (ImageView) findViewById(R.id.imageNotiHome);

        home.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Without network no task runs, no message is sent, and the views keep their layout
        // defaults.
        if (AppUtil.isNetworkAvailable(this)) {
            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.loading_msg), true, true);
            new LoadNotiDetailTask().execute();
        }
    }

    public final class LoadNotiDetailTask extends AsyncTask<String, Void, DateEntry> {
        @Override
        public final DateEntry doInBackground(String... params) {
            Log.i("MyTag", "111");

            // Build RESTful query
            StringBuffer sb = new StringBuffer();
            // The form body reads "verb=detail&content_id=" followed by contentId as given.
            sb.append("verb").append("=").append("detail");
            sb.append("&").append("content_id").append("=").append(contentId);
            Log.i("MyTag", "sb:" + sb);

            URL url = null;
            HttpURLConnection urlConnection = null;
            PrintWriter writer = null;
            BufferedReader reader = null;
            DateEntry notiInfo_ = new DateEntry();
            try {
                Log.i("MyTag", "222");
                Log.i("MyTag", "333");
                url = new URL("https://campus.example/openapi/notice");
                Log.i("MyTag", "URL:" + url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDefaultUseCaches(false); // Cache 미사용
                urlConnection.setDoInput(true);  // InputStream 사용
                urlConnection.setDoOutput(true); // OutputStream 사용
                // Connect and read timeouts are 5 seconds each; a timeout surfaces as
                // SocketTimeoutException below.
                urlConnection.setConnectTimeout(5000); // Connect TimeOut
                urlConnection.setReadTimeout(5000); // Read TimeOut
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("User-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.94 Safari/537.4");

                // Query string 전송
                writer = new PrintWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "utf-8"));
                writer.write(sb.toString());
                writer.flush();

                // Response 수신
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                StringBuilder buf = new StringBuilder();
                String line = null;
                // readLine drops line breaks, so the reply is joined into one string without them.
                while( (line = reader.readLine()) != null ) {
                    buf.append(line);
                }

                // Query string의 response를 String으로 변환
                String result = buf.toString();
                Log.i("MyTag", "result:" + result);

                // The reply is fully buffered by now, so the connection is closed before parsing.
                urlConnection.disconnect();

                // Parser(XmlPullParser)를 이용하여 DateEntry에 담아서 프로그램으로 전달
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(result));
                int eventType = parser.getEventType();
                String name = null;
                // Only START_TAG events act; every other case just advances. A matching tag
                // anywhere in the document is read, and a repeated tag overwrites the earlier
                // value.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
                            if (name.compareTo("title") == 0) {
                                // nextText reads the element's text and leaves the parser on its
                                // END_TAG, which the next() at the bottom then passes.
                                notiInfo_.title = parser.nextText();
                            } else if (name.compareTo("author") == 0) {
                                notiInfo_.author = parser.nextText();
                            } else if (name.compareTo("insert_date") == 0) {
                                notiInfo_.insertDate = parser.nextText();
                            } else if (name.compareTo("content") == 0) {
                                notiInfo_.content = parser.nextText();
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            name = parser.getName();
                            break;
                        case XmlPullParser.END_DOCUMENT:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (MalformedURLException e) {
                notiInfo_ = null;
            } catch (SocketTimeoutException e) {
                notiInfo_ = null;
            } catch (XmlPullParserException e) {
                notiInfo_ = null;
            } catch (IOException e) {
                notiInfo_ = null;
            } finally {
                if( writer != null ) {
                    writer.close();
                }
                if( reader != null ) {
                    try {
                        reader.close();
                    } catch(IOException e) {
                        System.out.println("예외 발생");
                    }
                }
            }
            // Stored in the field because the handler reads notiInfo, not the result passed to
            // onPostExecute.
            notiInfo = notiInfo_;
            return notiInfo;
        }

        @Override
        public final void onPostExecute(DateEntry result) {
            try {
                // onPostExecute runs on the main thread after doInBackground has set notiInfo.
                handler.sendEmptyMessage(ZERO);
            } catch (IllegalStateException e) {
                System.out.println("예외 발생");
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
        // Returns true for the back key, marking it handled; any other key goes to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick( View v ) {
        switch( v.getId() ) {
            case R.id.imageNotiHome:
                if (progressDialog != null)
                    progressDialog.dismiss();
                finish();
                break;
            case R.id.imageNotiBack:
                if (progressDialog != null)
                    progressDialog.dismiss();
                finish();
                break;
        }
    }
}
