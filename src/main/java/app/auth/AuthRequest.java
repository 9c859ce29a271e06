/*
 * Builds a form-encoded POST body in one of three constructors, sends it to a fixed HTTPS endpoint
 * and turns the XML reply into a LoginResult or IdCardInfo. The constructor sets mode, and execute
 * uses it to choose between the login call and the user-key call, while requestUserInfo is called
 * directly. Each request method writes params, reads the whole reply into resultString, parses it
 * with an XmlPullParser and fills the object held in result. The writer, stream and reader fields
 * are shared by all three request methods and are closed in each method's finally block. Any
 * network or parse exception makes a request method return null.
 */
package app.auth;

import android.util.Log;

import jalvidor.model.IdCardInfo;
import jalvidor.model.LoginResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class AuthRequest {
    /**
     * Set only by the constructor: 0 for login, 1 for the user key, 2 for the QR request; execute
     * sends 0 to login and every other value to the user-key request.
     */
    public final int mode;
    /**
     * Body in key=value&key=value form, built once in the constructor and sent unchanged by each
     * request method, so a request can be repeated with the same body.
     */
    public final StringBuffer params;

    /**
     * Raw reply from the last request, with its line breaks removed by the read loop; it stays
     * empty until a request finishes reading.
     */
    public String resultString = "";
    /**
     * Object being filled by the current request; each request method replaces it before
     * connecting, so its runtime type (LoginResult or IdCardInfo) follows the last method called.
     */
    public Object result = null;
    /**
     * These are fields rather than locals so that the finally blocks can reach them; they stay
     * null if the connection fails before they are opened.
     */
    public PrintWriter writer = null;
    public InputStream inputStream = null;
    public BufferedReader reader = null;

    /**
     * 사용자 키 조회를 위한 생성자입니다.
     */
    public AuthRequest(String id) {
        // Mode 1 sends only user_id, appended as given with no trimming or URL encoding; id "u1"
        // gives the body user_id=u1.
        mode = 1;

        result = new LoginResult();
        params = new StringBuffer();
        params.append("user_id").append("=").append(id);
        Log.i("APP", "sb : " + params.toString());
    }

    /**
     * 로그인을 위한 생성자입니다.
     */
    public AuthRequest(String id, String pw, String r_id, String tel) {
        mode = 0;

        result = new LoginResult();
        params = new StringBuffer();
        // The id is trimmed but not URL-encoded, while the password is both trimmed and encoded;
        // for id " s1 ", pw "a&b", r_id "R" and tel "010" the body is
        // real_id=s1&pass_wd=a%26b&device_gb=A&rid=R&tel_no=010.
        params.append("real_id").append("=").append(id.trim());

        try {
            params.append("&").append("pass_wd").append("=").append(URLEncoder.encode(pw.trim(), "UTF-8"))
                    .append("&").append("device_gb").append("=").append("A")
                    .append("&").append("rid").append("=").append(r_id);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it did, pass_wd, device_gb and rid would be missing while tel_no is still
            // appended.
            System.out.println("예외 발생");
        }

        params.append("&").append("tel_no").append("=").append(tel);
        // 비밀번호는 로그에 남기지 않습니다.
        Log.i("APP", "sb : " + params.toString().replaceAll("pass_wd=[^&]*", "pass_wd=***"));
    }

    /**
     * QR 인증을 위한 생성자입니다.
     */
    public AuthRequest(String id, String auth_key) {
        // In QR mode result stays null here and is set only when requestUserInfo runs; auth_key is
        // URL-encoded and new_check is fixed at Y.
        mode = 2;

        params = new StringBuffer();
        params.append("real_id").append("=").append(id);

        try {
            params.append("&").append("auth_key").append("=").append(URLEncoder.encode(auth_key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.append("&").append("new_check").append("=").append("Y");
        // 인증 키는 로그에 남기지 않습니다.
        Log.i("APP", "QR. param : " + params.toString().replaceAll("auth_key=[^&]*", "auth_key=***"));
    }

    /**
     * 로그인 요청입니다.
     *
     * @return null 파싱 실패 또는 서버통신에러
     */
    private final LoginResult login() {
        // A fresh object on every call, so no field from an earlier reply carries over into this
        // one.
        result = new LoginResult();

        URL url;
        try {
            url = new URL("https://id.campus.example/mobile/MA/xml_login_and.php");
            Log.i("APP", "URL : " + url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDefaultUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Both limits are in milliseconds: the connect and the read each give up after 5
            // seconds, which surfaces as SocketTimeoutException and a null return.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written as UTF-8, the same charset passed to URLEncoder for the
            // password.
            writer = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
            writer.write(params.toString());
            // Without this flush, text still buffered in the writer might not reach the connection
            // before getInputStream completes the request.
            writer.flush();

            inputStream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so a reply of "<a>1</a>\n<b>2</b>" is stored as
            // "<a>1</a><b>2</b>"; element boundaries survive, but a line break inside a text value
            // is lost.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            resultString = sb.toString();
            // 인증 키는 로그에 남기지 않습니다.
            Log.i("APP", "Login resultString : "
                    + resultString.replaceAll("<auth_key>[^<]*</auth_key>", "<auth_key>***</auth_key>"));
            // The whole reply is already in memory, so the connection is released before parsing
            // starts.
            conn.disconnect();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns the local name, so a prefixed tag such
            // as x:result_code still matches below.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(resultString));

            // Walks events until END_DOCUMENT; unlisted tags are passed over, and a tag missing
            // from the reply leaves its field as LoginResult initialises it.
            int event = parser.getEventType();
            String tag;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();

                        // compareTo is 0 only for equal strings, so this is an exact,
                        // case-sensitive match; nextText then reads the element's text and leaves
                        // the parser on its end tag.
                        if (tag.compareTo("result_code") == 0) {
                            ((LoginResult) result).resultCode = parser.nextText();
                        } else if (tag.compareTo("result_msg") == 0) {
                            ((LoginResult) result).message = parser.nextText();
                        } else if (tag.compareTo("auth_key") == 0) {
                            ((LoginResult) result).authKey = parser.nextText();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        break;
                }
                event = parser.next();
            }

        } catch (MalformedURLException e) {
            // Every failure path returns null, so a caller cannot tell a bad URL, a timeout, an
            // I/O error or malformed XML apart; the finally block still runs first.
            return null;
        } catch (XmlPullParserException e) {
            return null;
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // Each resource is closed in its own guard, so a failure closing one does not skip the
            // others.
            if (writer != null) {
                writer.close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    System.out.println("예외 발생");
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    System.out.println("예외 발생");
                }
            }
        }

        // Reached only when the reply parsed to its end; fields can still be unset if their tags
        // were absent.
        return (LoginResult) result;
    }

    /**
     * Dispatches on mode: 0 delegates to login, and every other value, 2 included, runs the
     * user-key request inline, which posts params to its own endpoint and stores sec_key in
     * cipherKey.
     */
    public LoginResult execute() {
        switch (mode) {
            case 0:
                return login();
            case 1:
            default:
                result = new LoginResult();

                URL url;
                try {
                    url = new URL("https://id.campus.example/mobile/MA/xml_user_key.php");
                    Log.i("APP", "sb : " + "https://id.campus.example/mobile/MA/xml_user_key.php");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDefaultUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    writer = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
                    writer.write(params.toString());
                    writer.flush();

                    inputStream = conn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    resultString = sb.toString();
                    // 보안 키는 로그에 남기지 않습니다.
                    Log.i("APP", "resultString : "
                            + resultString.replaceAll("<sec_key>[^<]*</sec_key>", "<sec_key>***</sec_key>"));
                    conn.disconnect();

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(new StringReader(resultString));

                    int event = parser.getEventType();
                    String tag;
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:
                                tag = parser.getName();

                                // Same matching as login, except that the third tag is sec_key and
                                // its text goes to cipherKey instead of authKey.
                                if (tag.compareTo("result_code") == 0) {
                                    ((LoginResult) result).resultCode = parser.nextText();
                                } else if (tag.compareTo("result_msg") == 0) {
                                    ((LoginResult) result).message = parser.nextText();
                                } else if (tag.compareTo("sec_key") == 0) {
                                    ((LoginResult) result).cipherKey = parser.nextText();
                                }

                                break;
                            case XmlPullParser.END_TAG:
                                tag = parser.getName();
                                break;
                        }
                        event = parser.next();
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
                    if (writer != null) {
                        writer.close();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e1) {
                            System.out.println("예외 발생");
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e2) {
                            System.out.println("예외 발생");
                        }
                    }
                }

                // Same contract as login: a non-null return means the XML was read to its end.
                return (LoginResult) result;
        }
    }

    /**
     * 사용자 정보 요청입니다.
     *
     * URL을 설정하고 생성자로부터 전달받은 파라미터를 추가해 데이터를 전송합니다.
     * 결과로 응답을 받고 이를 XmlPuller를 통해 처리합니다.
     *
     * @return null 파싱 실패 또는 서버통신에러
     */
    public IdCardInfo requestUserInfo() {
        // Always fills an IdCardInfo; the body sent is whatever the chosen constructor built into
        // params.
        result = new IdCardInfo();

        URL url;
        try {
            url = new URL("https://id.campus.example/mobile/MA/xml_userInfo_auth.php");
            Log.i("APP", "QR, URL: " + url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDefaultUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            writer = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
            writer.write(params.toString());
            writer.flush();

            inputStream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            resultString = sb.toString();
            Log.i("APP", "QR resultString: " + resultString);
            conn.disconnect();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(resultString));

            int event = parser.getEventType();
            String tag;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();

                        // Thirteen tags are matched here: eight are stored in the result and five
                        // are read and discarded.
                        if (tag.compareTo("result_code") == 0) {
                            ((IdCardInfo) result).resultCode = parser.nextText();
                        } else if (tag.compareTo("result_msg") == 0) {
                            ((IdCardInfo) result).message = parser.nextText();
                        } else if (tag.compareTo("user_patCode") == 0) {
                            // The text is consumed but not stored, which also moves the parser
                            // past this element; the other bare nextText calls below work the same
                            // way.
                            parser.nextText();
                        } else if (tag.compareTo("user_patName") == 0) {
                            ((IdCardInfo) result).patName = parser.nextText();
                        } else if (tag.compareTo("user_code") == 0) {
                            ((IdCardInfo) result).code = parser.nextText();
                        } else if (tag.compareTo("user_deptCode") == 0) {
                            parser.nextText();
                        } else if (tag.compareTo("user_deptName") == 0) {
                            ((IdCardInfo) result).deptName = parser.nextText();
                        } else if (tag.compareTo("user_name") == 0) {
                            ((IdCardInfo) result).name = parser.nextText();
                        } else if (tag.compareTo("user_photoUrl") == 0) {
                            parser.nextText();
                        } else if (tag.compareTo("sysdate") == 0) {
                            parser.nextText();
                        } else if (tag.compareTo("qr_code") == 0) {
                            ((IdCardInfo) result).qrCode = parser.nextText();
                        } else if (tag.compareTo("college_code") == 0) {
                            parser.nextText();
                        } else if (tag.compareTo("qr_time") == 0) {
                            ((IdCardInfo) result).qrTime = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        break;
                }
                event = parser.next();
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
            if (writer != null) {
                writer.close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    System.out.println("예외 발생");
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    System.out.println("예외 발생");
                }
            }
        }

        // Non-null only when the whole reply parsed; unmatched or missing tags leave the
        // corresponding fields untouched.
        return (IdCardInfo) result;
    }
}
