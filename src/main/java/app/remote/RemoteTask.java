/*
 * One class plays one of several roles, picked by the kind field, and reuses five untyped Object
 * fields for each role. Kind 0 keeps five providers and assembles an Uploader from them in get().
 * Kind 2 holds a form body. fetchDates or cancelStudyRoom POSTs that body as
 * application/x-www-form-urlencoded, reads the whole reply into value and walks it with an
 * XmlPullParser. The open streams are kept in writer and reader so finally can close them. Kind 3
 * holds an authority, package, query and certificate list that toString prints. Callers must use
 * the constructor that matches the method they call, because each method casts the fields to the
 * types that constructor stored.
 */
package app.remote;

import api.LazyProvider;

import config.RequestConfig;

import android.util.Base64;
import android.util.Log;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import jalvidor.model.DateEntry;
import jalvidor.model.ExtendedLoginResult;

import inject.InstanceProvider;

import scheduler.SchedulerConfig;

import provider.ValueProvider;

import store.ConfigStore;

import factory.ServiceFactory;

public final class RemoteTask implements ValueProvider {

    // Selects which of the roles below this instance plays; the other fields are reused per role.
    public final int kind;

    /**
     * Kind 0 stores the executor provider here. Kind 2 stores the raw response text after a
     * request. Kind 3 stores the authority.
     */
    public Object value;
    /**
     * Kind 0 stores the scheduler provider here. Kind 2 stores the form body as a StringBuffer.
     * Kind 3 stores the package name.
     */
    public Object body;
    /**
     * Kind 0 stores the LazyProvider for the request config here. Kind 2 stores the response
     * reader once a request opens it. Kind 3 stores the joined authority-package-query string.
     */
    public Object reader;
    /**
     * Kind 0 stores the store provider here. Kind 2 stores the object being filled while the reply
     * is parsed. Kind 3 stores the query.
     */
    public Object result;
    /**
     * Kind 0 stores the factory provider here. Kind 2 stores the request writer once it is opened.
     * Kind 3 stores the certificate list.
     */
    public Object writer;

    /**
     * Kind 0: keeps the five providers so get() can build an Uploader on each call.
     */
    public RemoteTask(InstanceProvider executorProvider, InstanceProvider schedulerProvider, LazyProvider configProvider, InstanceProvider storeProvider, InstanceProvider factoryProvider) {
        this.kind = 0;
        this.value = executorProvider;
        this.body = schedulerProvider;
        this.reader = configProvider;
        this.result = storeProvider;
        this.writer = factoryProvider;
    }

    /**
     * Kind 2: prebuilds the form body for the POST calls; fetchDates and cancelStudyRoom need
     * this constructor because they cast body to StringBuffer.
     */
    public RemoteTask(String realId, String reserveNo) {
        this.kind = 2;
        this.value = "";
        this.result = null;
        this.writer = null;
        this.reader = null;
        StringBuffer params = new StringBuffer();

        // The values are appended as given. For example, realId "abc" and reserveNo "17" give
        // "reserve_no=17&real_id=abc".
        params
                .append("reserve_no").append("=").append(reserveNo).append("&")
                .append("real_id").append("=").append(realId);

        this.body = params;
        Log.i("SH", "그룹학습실 : " + params.toString());
    }

    /**
     * Kind 2 with a form body the caller fills in afterwards (Notice's list request).
     */
    public RemoteTask(StringBuffer body) {
        this.kind = 2;
        this.body = body;
    }

    /**
     * Kind 1 sets no fields. In this class its only effect is that toString falls back to the
     * default.
     */
    public RemoteTask() {
        this.kind = 1;
    }

    public RemoteTask(String authority, String packageName, String query, List certificates) {
        this.kind = 3;
        this.value = authority;
        this.body = packageName;
        this.result = query;
        // getClass() on a null list throws NullPointerException, so a null certificates list is
        // rejected here before any field that depends on it is set.
        certificates.getClass();
        this.writer = certificates;
        // Joins the three strings with hyphens; for example "a", "b", "c" give "a-b-c".
        this.reader = new StringBuilder(authority).append("-").append(packageName).append("-").append(query).toString();
    }

    /**
     * Kind 0 only: fetches every provider again on each call, so each call yields a new
     * Uploader.
     */
    @Override
    public Object get() {
        Executor executor = (Executor) ((InstanceProvider) this.value).get();
        SchedulerConfig scheduler = (SchedulerConfig) ((InstanceProvider) this.body).get();
        // The reader field is cast to LazyProvider, while the other four fields are
        // InstanceProviders, so swapping arguments in the kind 0 constructor fails here with a
        // ClassCastException.
        RequestConfig config = (RequestConfig) ((LazyProvider) this.reader).get();


        ConfigStore store = (ConfigStore) ((InstanceProvider) this.result).get();
        ServiceFactory factory = (ServiceFactory) ((InstanceProvider) this.writer).get();

        return new Uploader(executor, scheduler, config, store, factory);
    }

    /**
     * Returns one DateEntry per closed item element in the reply, in document order. It returns
     * null when any caught URL, network or XML exception occurs, so callers must tell null apart
     * from an empty list.
     */
    public ArrayList fetchDates() {
        StringBuffer param = (StringBuffer) body;
        ArrayList<DateEntry> data = new ArrayList<>();
        // An entry is only added to data when its item element closes, so fields read after the
        // last closing item tag stay in result and are not returned.
        this.result = new DateEntry();

        try {
            URL url = new URL("https://portal.campus.example/openapi/notice");
            Log.i("SH", "URL: " + url);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDefaultUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            // Connect and read each have a 5000 ms limit; hitting either throws
            // SocketTimeoutException, which makes the method return null.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("User-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.94 Safari/537.4");

            PrintWriter out = new PrintWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
            this.writer = out;
            out.write(param.toString());
            Log.i("MyTag", "param: " + param.toString());
            // Flushing pushes the buffered form body to the connection before getInputStream sends
            // the request and waits for the reply.
            out.flush();

            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            this.reader = br;
            String inputLine;
            StringBuilder response = new StringBuilder();
            // readLine strips line breaks, so lines are joined directly; for example "<a>"
            // followed by "x</a>" becomes "<a>x</a>".
            while ((inputLine = br.readLine()) != null) {
                response.append(inputLine);
            }
            value = response.toString();
            Log.i("MyTag", "result:" + (String) value);
            // The whole reply is already in value, so the connection can be closed before parsing.
            con.disconnect();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local name, so a prefixed tag still
            // matches the names below.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader((String) value));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag_name = xpp.getName();

                        // nextText consumes the element's text and its end tag. A tag that repeats
                        // inside one item overwrites the earlier value.
                        if (tag_name.compareTo("content_id") == 0) {
                            ((DateEntry) result).contentId = xpp.nextText();
                        } else if (tag_name.compareTo("title") == 0) {
                            ((DateEntry) result).title = xpp.nextText();
                        } else if (tag_name.compareTo("author") == 0) {
                            ((DateEntry) result).author = xpp.nextText();
                        } else if (tag_name.compareTo("insert_date") == 0) {
                            ((DateEntry) result).insertDate = xpp.nextText();
                        }

                        break;
                    }
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG: {
                        String tag_name = xpp.getName();
                        // For example,
                        // <list><item><title>A</title></item><item><title>B</title></item></list>
                        // yields two entries titled A and B.
                        if (tag_name.compareTo("item") == 0) {
                            data.add(((DateEntry) result));
                            this.result = new DateEntry();
                        }
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // Closes whichever streams were stored in the fields. On a new kind 2 instance both
            // start null, so a failure before a stream opens skips that close.
            PrintWriter out = (PrintWriter) writer;
            if (out != null) {
                out.close();
            }
            BufferedReader br = (BufferedReader) reader;
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    System.out.println("예외 발생");
                }
            }
        }

        return data;
    }

    /**
     * Sends the same body as fetchDates; returns the parsed result_code and result_msg, or null
     * on a caught failure.
     */
    public ExtendedLoginResult cancelStudyRoom(){
        // Starts with an empty ExtendedLoginResult, so fields whose tags are absent from the reply
        // keep their default values.
        this.result = new ExtendedLoginResult();

        try {
            URL url = new URL("https://mobile.campus.example/mobile/MA/xml_Study_Room_Cancel.php");
            Log.i("SH", "url : " + url);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDefaultUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Java charset names ignore case, so "utf-8" here is the same charset as "UTF-8" in
            // fetchDates.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
            this.writer = out;
            out.write(((StringBuffer)body).toString());
            out.flush();

            // 실질적으로 web server 요청
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            this.reader = br;

            String inputLine;
            StringBuilder response = new StringBuilder();
            while ((inputLine = br.readLine()) != null) {
                response.append(inputLine);
            }
            value = response.toString();
            conn.disconnect();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader((String) value));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag_name = xpp.getName();

                        // Matches these tags anywhere in the reply; a later duplicate overwrites
                        // the earlier value.
                        if (tag_name.compareTo("result_code") == 0) {
                            ((ExtendedLoginResult)result).resultCode = xpp.nextText();
                        } else if (tag_name.compareTo("result_msg") == 0) {
                            ((ExtendedLoginResult)result).message = xpp.nextText();
                        }

                        break;
                    }
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG: {
                        // The reply holds one result, so closing tags need no handling, unlike the
                        // item tags in fetchDates.
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            PrintWriter out = (PrintWriter)writer;
            if (out != null) {
                out.close();
            }

            BufferedReader br = (BufferedReader)reader;
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    System.out.println("예외 발생");
                }
            }
        }

        // Returns the same object held in the result field.
        return (ExtendedLoginResult)result;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 3:
                // Each element of the certificate list is treated as a list of byte arrays; a
                // wrong element type throws ClassCastException while the loop runs.
                List<List<byte[]>> signatureSet = (List) this.writer;

                StringBuilder sb = new StringBuilder();
                sb.append("FontRequest {"
                        + "mProviderAuthority: " + ((String) this.value)
                        + ", mProviderPackage: " + ((String) this.body)
                        + ", mQuery: " + ((String) this.result) + ", mCertificates:");
                // Each inner list is printed inside brackets, with every array Base64-encoded and
                // quoted. For example, two sets holding two arrays and one array print as [ "x"
                // "y" ] [ "z" ].
                for (int i = 0; i < signatureSet.size(); i++) {
                    sb.append(" [");
                    List<byte[]> set = signatureSet.get(i);
                    for (int j = 0; j < set.size(); j++) {
                        sb.append(" \"");
                        // Base64.DEFAULT ends each encoded value with a line break.
                        sb.append(Base64.encodeToString(set.get(j), Base64.DEFAULT));
                        sb.append("\"");
                    }
                    sb.append(" ]");
                } return sb.append("}mCertificatesArray: 0").toString();
            default:
                // Kinds 0, 1 and 2 use Object's default text.
                return super.toString();
        }
    }
}
