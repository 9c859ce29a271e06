/*
 * Posts a form body to the seat server and reads its XML reply: the caller sets action and params,
 * calls excuteHttpCommunication off the main thread (Android rejects network I/O there), and gets
 * a LoginResult or null; the raw reply also stays in resultText.
 */
package network;

import android.util.Log;

import jalvidor.model.LoginResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends MySeat's seat requests: action "CONT" extends the seat, "RETURN" gives it back. params
 * is the form body as written by the caller. Returns result_code and result_msg, or null on a
 * network or parse failure.
 */
public final class PostRequest {
    public String action;
    public StringBuffer params;
    public String resultText;
    public LoginResult result;

    public PostRequest() { }

    public LoginResult excuteHttpCommunication() {
        // Any action other than "CONT", including null, selects the return page.
        String page = "CONT".equals(action) ? "xml_seat_cont.php" : "xml_seat_return.php";
        try {
            URL url = new URL("https://seat.campus.example/mobile/MA/" + page);
            Log.i("bok", "url : " + url);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDefaultUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Connect and read each give up after 5 seconds; the resulting IOException makes the
            // method return null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
            // params must be set before the call; a null params throws NullPointerException, which
            // is not caught here.
            out.write(params.toString());
            out.flush();
            out.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line breaks, so resultText is the whole reply joined into one
                // line.
                sb.append(line);
            }
            br.close();
            conn.disconnect();
            // resultText is stored before parsing, so it holds the raw reply even when parsing
            // then fails.
            resultText = sb.toString();

            // result is assigned before parsing, so after an XmlPullParserException the field
            // keeps a partly filled object even though the method returns null.
            result = new LoginResult();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(resultText));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    if (tag.equals("result_code")) {
                        // nextText reads the element's text; if a tag repeats, the last value
                        // wins, and all other tags are ignored.
                        result.resultCode = xpp.nextText();
                    } else if (tag.equals("result_msg")) {
                        result.message = xpp.nextText();
                    }
                }
                eventType = xpp.next();
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return result;
    }
}
