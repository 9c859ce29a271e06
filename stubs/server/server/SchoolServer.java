// Stand-in for the school's web server (the library's mobile back end), used by the tests and by the start
// class. One HTTPS server per JVM on 127.0.0.1:443 (stubs/server/hosts points the app's host names here,
// tls.sh makes its key pair). It routes by the file name of the path, takes the app's form POSTs and answers
// one-line UTF-8 XML, working on the state that reset() seeds.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SchoolServer {
    public static final String STORE_PASSWORD = "changeit";
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter DOT = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    static final SecureRandom RANDOM = new SecureRandom();
    /** Study-room groups as the timetable's type picker names them; rooms open 09:00 to 22:00. */
    static final Map<String, int[]> STUDY_TYPES = new LinkedHashMap<>();
    static final int STUDY_OPEN = 9, STUDY_CLOSE = 22;
    /** Rooms that close before STUDY_CLOSE: their later slots are hidden ("10") in the timetable. */
    static final Map<Integer, Integer> STUDY_CLOSES_EARLY = Map.of(13, 18);

    static {
        STUDY_TYPES.put("4a", new int[]{4, 5, 6, 7});
        STUDY_TYPES.put("4b", new int[]{8, 9, 10, 11});
        STUDY_TYPES.put("6", new int[]{2, 3, 12});
        STUDY_TYPES.put("10", new int[]{1, 13});
    }

    public static final class Account {
        public final String code, id, password, name, dept, patron, phone;
        public String authKey, pushKey, telNo;
        public Seat seat;
        public final List<String[]> seatHistory = new ArrayList<>(); // room name, seat, use time, state
        public final List<String[]> noReturn = new ArrayList<>();    // room name, seat, use time, remark
        public final List<Message> messages = new ArrayList<>();

        Account(String code, String id, String password, String name, String dept, String patron, String phone) {
            this.code = code; this.id = id; this.password = password; this.name = name;
            this.dept = dept; this.patron = patron; this.phone = phone;
        }

        public String loginId() { return code + id; }
    }

    public static final class Seat {
        public final int room, no;
        public LocalDateTime start, end;
        public int total = 3, used;
        /** Gate state as MySeat reads it: N in use, O waiting to pass the gate, I out for a while. */
        public String gate = "N", gateTime = "";

        Seat(int room, int no, LocalDateTime start) { this.room = room; this.no = no; this.start = start; this.end = start.plusHours(4); }
    }

    public static final class Reservation {
        public final String no;
        public final int room;
        public final LocalDate date;
        public final int start, end; // minutes of the day
        public final List<Account> members;
        public final Set<Account> left = new HashSet<>();
        public boolean cancelled;

        Reservation(String no, int room, LocalDate date, int start, int end, List<Account> members) {
            this.no = no; this.room = room; this.date = date; this.start = start; this.end = end; this.members = members;
        }

        boolean holds(Account a) { return !cancelled && members.contains(a) && !left.contains(a); }
        LocalDateTime at(int min) { return date.atStartOfDay().plusMinutes(min); }
        String useTime() { return clock(start) + " ~ " + clock(end); }
    }

    public static final class Message {
        public final int seq;
        public final String msg, date;
        public boolean read;

        Message(int seq, String msg, String date) { this.seq = seq; this.msg = msg; this.date = date; }
    }

    static final class Room {
        final int no, seats;
        final String name, eName, open, close, holiday;
        final Map<Integer, Account> taken = new TreeMap<>(); // a null value is a seat someone else holds

        Room(int no, String name, String eName, int seats, String open, String close, String holiday) {
            this.no = no; this.name = name; this.eName = eName; this.seats = seats;
            this.open = open; this.close = close; this.holiday = holiday;
        }
    }

    static HttpServer server;
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, String> keys = new HashMap<>();
    static final Map<Integer, Room> rooms = new LinkedHashMap<>();
    static final List<Reservation> reservations = new ArrayList<>();
    static final List<String[]> notices = new ArrayList<>(); // content_id, title, author, date, content
    static final List<String> requests = new ArrayList<>();
    static String latestVersion, qrTime;
    /** When set, replies break after the XML declaration and their rest follows a moment later, as a slow network sends them. */
    public static volatile boolean splitReplies;
    /** When set to a file name (e.g. "xml_login_and.php"), requests for it fail with an HTTP error, as a server fault does. */
    public static volatile String failing;
    static int nextReserveNo, nextPushSeq;

    private SchoolServer() {
    }

    /** Starts the server once per JVM (a second sandbox class loader takes the running server over). */
    public static synchronized void start() {
        if (server != null) return;
        reset();
        try {
            Object running = System.getProperties().get("standin.server");
            HttpServer s;
            if (running instanceof HttpServer) {
                s = (HttpServer) running;
                s.removeContext("/");
            } else {
                s = create();
                System.getProperties().put("standin.server", s);
            }
            s.createContext("/", SchoolServer::handle);
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    static HttpServer create() throws Exception {
        char[] pw = STORE_PASSWORD.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-tls/server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Started from a daemon thread, so the dispatcher thread is a daemon too and never holds the JVM.
        Thread t = new Thread(s::start);
        t.setDaemon(true);
        t.start();
        t.join();
        return s;
    }

    /** Seeds the whole state again: accounts, rooms, seats, reservations, history, notices, messages. */
    public static synchronized void reset() {
        accounts.clear(); keys.clear(); rooms.clear(); reservations.clear(); notices.clear(); requests.clear();
        latestVersion = manifestVersion();
        splitReplies = false;
        failing = null;
        qrTime = "60";
        nextReserveNo = 7001;
        nextPushSeq = 1;
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now();
        Account a = add("0", "2019123456", "pass1234", "김민준", "컴퓨터정보공학부", "학부생", "01012345678");
        Account b = add("0", "2020111111", "abcd5678", "이서연", "전자공학과", "학부생", "01022223333");
        Account c = add("1", "2021500001", "grad0001", "박지훈", "경영학과", "대학원생", "01044445555");
        Account t = add("0", "2099000000", "test0000", "테스트", "학술정보원", "학부생", "01000000000");

        rooms.put(1, new Room(1, "제1열람실", "Reading Room 1", 120, "0600", "2300", null));
        rooms.put(2, new Room(2, "제2열람실", "Reading Room 2", 96, "0600", "2300", null));
        rooms.put(3, new Room(3, "노트북열람실", "Notebook Room", 48, "0900", "2200", null));
        rooms.put(4, new Room(4, "제4열람실", "Reading Room 4", 60, "0900", "2200", "시설 점검으로 휴실합니다."));
        for (Room r : rooms.values()) {
            for (int n = 3; r.holiday == null && n <= r.seats; n += 3) r.taken.put(n, null);
        }
        a.seat = new Seat(1, 11, now.withMinute(0).withSecond(0).withNano(0).minusHours(1));
        a.seat.used = 1;
        a.seat.end = a.seat.end.plusHours(1);
        rooms.get(1).taken.put(11, a);

        a.seatHistory.add(new String[]{"제2열람실", "35번", today.minusDays(1).format(DOT) + " 09:00 ~ 13:00", "반납"});
        a.seatHistory.add(new String[]{"제1열람실", "7번", today.minusDays(2).format(DOT) + " 14:00 ~ 18:00", "자동반납"});
        a.noReturn.add(new String[]{"제2열람실", "35번", today.minusDays(9).format(DOT) + " 09:00 ~ 13:00", "미반납 (3일 이용 제한)"});
        a.noReturn.add(new String[]{"노트북열람실", "4번", today.minusDays(20).format(DOT) + " 18:00 ~ 22:00", "미반납 (3일 이용 제한)"});

        reserve(2, today.minusDays(3), 13 * 60, 14 * 60 + 55, a, b);
        reserve(8, today.plusDays(1), 14 * 60, 15 * 60 + 55, a, b);
        reserve(5, today.plusDays(2), 10 * 60, 10 * 60 + 55, c, t);

        message(a, "좌석 이용 시간이 30분 남았습니다. 연장이 필요하면 앱에서 연장해 주세요.", now.minusHours(2));
        message(a, "그룹스터디룸 예약이 완료되었습니다. 예약 시간 10분 전까지 입실해 주세요.", now.minusDays(1));
        message(a, "도서 반납 예정일이 3일 남았습니다.", now.minusDays(3));
        message(b, "그룹스터디룸 예약 구성원으로 등록되었습니다.", now.minusDays(1));

        String[] titles = {"도서관 이용 안내", "시험기간 열람실 연장 운영", "그룹스터디룸 예약 규정 변경", "전자책 서비스 오픈",
                "학술 데이터베이스 교육 안내", "도서관 휴관 안내", "노트북열람실 좌석 재배치", "신착 도서 안내",
                "모바일 학생증 업데이트 안내", "미반납 좌석 이용 제한 안내", "독서 마라톤 참가자 모집", "열람실 소음 자제 요청"};
        for (int i = 0; i < titles.length; i++) {
            int id = 1001 + i;
            notices.add(0, new String[]{String.valueOf(id), titles[i], "학술정보원",
                    today.minusDays(3L * (titles.length - i)).format(YMD),
                    "<p>" + titles[i] + "에 대해 알려 드립니다.</p><p>자세한 내용은 도서관 홈페이지를 참고해 주십시오.</p>"
                            + "<img src=\"/upload/notice/" + id + ".png\">"});
        }
    }

    static Account add(String code, String id, String pw, String name, String dept, String patron, String phone) {
        Account a = new Account(code, id, pw, name, dept, patron, phone);
        accounts.put(a.loginId(), a);
        return a;
    }

    public static synchronized Reservation reserve(int room, LocalDate date, int start, int end, Account... members) {
        Reservation r = new Reservation(String.valueOf(nextReserveNo++), room, date, start, end, new ArrayList<>(Arrays.asList(members)));
        reservations.add(r);
        return r;
    }

    static void message(Account a, String text, LocalDateTime at) {
        a.messages.add(new Message(nextPushSeq++, text, at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
    }

    static String manifestVersion() {
        try {
            Matcher m = Pattern.compile("android:versionName=\"([^\"]*)\"")
                    .matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8));
            if (m.find()) return m.group(1);
        } catch (Exception e) {
            // no manifest in the working directory: the app's version
        }
        return "1.0";
    }

    // ---- accessors for tests ----

    /** The account for a login id (type code + id, plain or Base64 as the app sends it), or null. */
    public static synchronized Account account(String loginId) { return find(loginId); }

    /** What a completed sign-in leaves on the server: issues and returns a fresh auth key. */
    public static synchronized String signIn(String loginId) {
        Account a = find(loginId);
        a.authKey = newAuthKey();
        a.telNo = a.phone;
        return a.authKey;
    }

    /** Every request since the last reset, as "file body" (file name lower-cased, body as sent). */
    public static synchronized List<String> requests() { return new ArrayList<>(requests); }

    public static synchronized void setLatestVersion(String version) { latestVersion = version; }

    /** Seconds the QR code stays valid (qr_time of the user-info reply). */
    public static synchronized void setQrTime(String seconds) { qrTime = seconds; }

    // ---- HTTP ----

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            String file = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            String raw = body.isEmpty() && query != null ? query : body;
            // SeatMap URL-encodes every value; elsewhere only pass_wd and auth_key are encoded.
            Map<String, String> f = form(raw, file.equals("setseat.php") || file.equals("xml_seat_map.php"));
            String reply;
            synchronized (SchoolServer.class) {
                requests.add(file + " " + raw);
                reply = route(file, f);
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            int cut = splitReplies && reply.startsWith("<?xml") ? reply.indexOf("?>") + 3 : 0; // ASCII: chars are bytes
            if (cut > 0) reply = reply.replaceFirst("\\?>", "?>\n");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (reply.startsWith("<?xml") ? "text/xml" : "text/html") + "; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out, 0, cut);
                os.flush();
                if (cut > 0) Thread.sleep(300);
                os.write(out, cut, out.length - cut);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the exchange is closed below
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> form(String raw, boolean decodeAll) {
        Map<String, String> f = new HashMap<>();
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i < 0) continue;
            String k = part.substring(0, i), v = part.substring(i + 1);
            if (decodeAll || k.equals("pass_wd") || k.equals("auth_key")) v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            f.put(k, v);
        }
        return f;
    }

    static String route(String file, Map<String, String> f) throws Exception {
        if (file.equals(failing)) return null;
        switch (file) {
            case "xml_user_key.php": return userKey(f);
            case "xml_login_and.php": return login(f);
            case "xml_userinfo_auth.php": return userInfo(f);
            case "xml_app_version_check.php": return versionCheck(f);
            case "xml_pushkey_insert.php": return pushKey(f);
            case "xml_seat_status_list.php": return roomList();
            case "xml_seat_map.php": return seatMap(f);
            case "setseat.php": return setSeat(f);
            case "xml_myseat_status_list.php": return myStatus(f);
            case "xml_seat_cont.php": return extend(f);
            case "xml_seat_return.php": return giveBack(f);
            case "xml_myseat_history.php": return seatHistory(f);
            case "xml_myseat_studyroom_history.php": return studyHistory(f);
            case "xml_myseat_noreturn.php": return noReturn(f);
            case "xml_study_room_map.php": return timetable(f);
            case "xml_study_room_reserve.php": return book(f);
            case "xml_study_room_cancel.php": return cancel(f);
            case "xml_sroom_status_list.php": return studyRoomList();
            case "notice": return "detail".equals(f.get("verb")) ? noticeDetail(f) : noticeList(f);
            case "xml_my_push_list.php": return pushList(f);
            case "xml_my_push_view.php": return pushView(f);
            case "xml_my_push_chk.php": return pushCheck(f);
            case "xml_my_push_delete.php": return pushDelete(f);
            case "information.html": return page("모바일 학생증 이용 안내",
                    "<p>모바일 학생증은 도서관 출입과 좌석 발권에 사용할 수 있습니다.</p>"
                            + "<p>로그인 후 메뉴에서 학생증, 열람실 좌석, 그룹스터디룸, 공지사항, 알림함을 이용하십시오.</p>");
            default: return null;
        }
    }

    // ---- sign-in ----

    static String userKey(Map<String, String> f) {
        String raw = val(f, "user_id");
        String key = keys.computeIfAbsent(norm(raw), k -> randomText(16));
        return xml("result", t("result_code", "0") + t("result_msg", "") + t("sec_key", key));
    }

    static String login(Map<String, String> f) {
        String raw = val(f, "real_id");
        Account a = find(raw);
        String key = keys.get(norm(raw));
        if (a == null) return result("1", "등록되지 않은 사용자입니다. 아이디와 신분을 확인해 주세요.");
        if (key == null) return result("1", "사용자 키가 없습니다. 다시 로그인해 주세요.");
        if (!a.password.equals(decrypt(val(f, "pass_wd"), key))) return result("1", "아이디 또는 비밀번호가 일치하지 않습니다.");
        a.authKey = newAuthKey();
        a.telNo = val(f, "tel_no");
        return xml("result", t("result_code", "0") + t("result_msg", "로그인되었습니다.") + t("auth_key", a.authKey));
    }

    /** Inverse of util.CipherUtil.encrypt: AES/CBC/PKCS5Padding, key = IV = first 16 UTF-8 bytes of the key. */
    static String decrypt(String cipherText, String key) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String userInfo(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        if (a == null || a.authKey == null || !a.authKey.equals(val(f, "auth_key")))
            return result("1", "인증 정보가 만료되었습니다. 다시 로그인해 주세요.");
        LocalDateTime now = LocalDateTime.now();
        String stamp = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        return xml("result", t("result_code", "0") + t("result_msg", "") + t("user_patCode", a.code)
                + t("user_patName", a.patron) + t("user_code", a.id) + t("user_deptCode", "D" + Math.abs(a.dept.hashCode() % 1000))
                + t("user_deptName", a.dept) + t("user_name", a.name) + t("user_photoUrl", "") + t("sysdate", stamp)
                + t("qr_code", "KWLIB" + a.loginId() + stamp + randomDigits(4)) + t("college_code", "") + t("qr_time", qrTime));
    }

    static String versionCheck(Map<String, String> f) {
        return older(val(f, "app_version"), latestVersion)
                ? result("1", "새 버전이 있습니다.") : result("0", "최신 버전입니다.");
    }

    static boolean older(String sent, String latest) {
        String[] s = sent.split("\\."), l = latest.split("\\.");
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            int x = i < s.length ? number(s[i]) : 0, y = i < l.length ? number(l[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    static String pushKey(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        if (a == null) return result("1", "등록되지 않은 사용자입니다.");
        if (val(f, "push_key").isEmpty()) return result("1", "알림 키가 없습니다.");
        a.pushKey = val(f, "push_key");
        return result("0", "알림 서비스에 등록되었습니다.");
    }

    // ---- reading-room seats ----

    static String roomList() {
        StringBuilder sb = new StringBuilder();
        for (Room r : rooms.values()) {
            int used = r.taken.size();
            sb.append("<item>").append(t("room_gb", "1") + t("room_no", r.no) + t("room_name", r.name) + t("room_e_name", r.eName)
                    + t("total_seat", r.seats) + t("use_seat", used) + t("remain_seat", r.seats - used)
                    + t("use_rate", String.format(Locale.ROOT, "%.1f", used * 100.0 / r.seats)) + t("await_cnt", "0")
                    + t("time_start", r.open) + t("time_end", r.close) + t("chk_holiday", r.holiday == null ? "N" : "Y")
                    + t("holiday_msg", r.holiday == null ? "" : r.holiday)).append("</item>");
        }
        return xml("list", sb.toString());
    }

    static String seatMap(Map<String, String> f) {
        Room r = rooms.get(number(val(f, "param_room_no")));
        if (r == null || r.holiday != null)
            return "<!DOCTYPE html><html><body onload=\"window.mobile.setSeatFail()\"></body></html>";
        StringBuilder sb = new StringBuilder("<div class=\"map\">");
        for (int n = 1; n <= r.seats; n++) {
            String call = r.taken.containsKey(n)
                    ? "window.mobile.setSeatLearn('이미 사용 중인 좌석입니다.')"
                    : "window.mobile.setSeat('" + r.name + "','" + r.no + "','" + n + "')";
            sb.append("<button class=\"").append(r.taken.containsKey(n) ? "used" : "free").append("\" onclick=\"")
                    .append(call).append("\">").append(n).append("</button>");
            if (n % 12 == 0) sb.append("<br>");
        }
        return page(r.name, sb.append("</div>").toString());
    }

    static String setSeat(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        Room r = rooms.get(number(val(f, "room_no")));
        int n = number(val(f, "seat_no"));
        if (a == null) return result("1", "등록되지 않은 사용자입니다.");
        if (r == null || n < 1 || n > r.seats) return result("1", "존재하지 않는 좌석입니다.");
        if (r.holiday != null) return result("1", r.holiday);
        if (a.seat != null) return result("1", "이미 배정받은 좌석이 있습니다. 반납 후 다시 신청해 주십시오.");
        if (r.taken.containsKey(n)) return result("1", "이미 사용 중인 좌석입니다.");
        a.seat = new Seat(r.no, n, LocalDateTime.now().withSecond(0).withNano(0));
        r.taken.put(n, a);
        return result("0", r.name + " " + n + "번 좌석이 배정되었습니다.");
    }

    static String myStatus(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        if (a == null) return result("1", "등록되지 않은 사용자입니다.");
        Seat s = a.seat;
        LocalDateTime now = LocalDateTime.now();
        StringBuilder sb = new StringBuilder(t("result_code", "0") + t("result_msg", "") + t("lib_gb", "L"));
        if (s == null) {
            for (String tag : new String[]{"seat_room_name", "seat_room_no", "seat_seat_no", "seat_start_time", "seat_end_time",
                    "seat_r_cont_cnt", "seat_s_cont_cnt", "seat_cont_min", "seat_remain_time", "seat_remain_min",
                    "seat_gate_out_time", "seat_gate_in_time", "seat_use_time", "use_hour"}) sb.append(t(tag, ""));
        } else {
            long remain = Math.max(0, Duration.between(now, s.end).toMinutes());
            sb.append(t("seat_room_name", rooms.get(s.room).name) + t("seat_room_no", s.room) + t("seat_seat_no", s.no)
                    + t("seat_start_time", s.start.format(HHMM)) + t("seat_end_time", s.end.format(HHMM))
                    + t("seat_r_cont_cnt", s.total) + t("seat_s_cont_cnt", s.used) + t("seat_cont_min", "60")
                    + t("seat_remain_time", String.format(Locale.ROOT, "%02d:%02d", remain / 60, remain % 60))
                    + t("seat_remain_min", remain) + t("seat_gate_out_time", s.gateTime) + t("seat_gate_in_time", s.gate)
                    + t("seat_use_time", s.start.format(CLOCK) + " ~ " + s.end.format(CLOCK)) + t("use_hour", "4"));
        }
        Reservation r = null;
        for (Reservation x : reservations) {
            if (x.holds(a) && x.at(x.end).isAfter(now) && (r == null || x.at(x.start).isBefore(r.at(r.start)))) r = x;
        }
        if (r == null) {
            for (String tag : new String[]{"study_sroom_name", "study_sroom_no", "study_reserve_no", "study_reserve_id",
                    "study_sroom_gubun", "study_reserve_date", "study_start_time", "study_end_time", "study_reserve_stat",
                    "study_sroom_cont_cnt", "study_use_time", "study_reserve_chk"}) sb.append(t(tag, ""));
        } else {
            boolean inUse = !r.at(r.start).isAfter(now);
            sb.append(t("study_sroom_name", studyRoomName(r.room)) + t("study_sroom_no", r.room) + t("study_reserve_no", r.no)
                    + t("study_reserve_id", r.members.get(0).loginId()) + t("study_sroom_gubun", studyType(r.room))
                    + t("study_reserve_date", r.date.format(DOT)) + t("study_start_time", clock(r.start).replace(":", ""))
                    + t("study_end_time", clock(r.end).replace(":", "")) + t("study_reserve_stat", inUse ? "사용중" : "예약완료")
                    + t("study_sroom_cont_cnt", "0") + t("study_use_time", r.useTime())
                    + t("study_reserve_chk", r.members.get(0) == a ? "Y" : "N"));
        }
        sb.append(t("no_return_sdate", "") + t("no_return_edate", ""));
        return xml("data", sb.toString());
    }

    /** The seat of this request's user, when the request names it (room_no and seat_no); else null. */
    static Seat ownSeat(Account a, Map<String, String> f) {
        Seat s = a == null ? null : a.seat;
        return s != null && number(val(f, "room_no")) == s.room && number(val(f, "seat_no")) == s.no ? s : null;
    }

    static String extend(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        Seat s = ownSeat(a, f);
        if (s == null) return result("1", "배정된 좌석 정보가 없습니다.");
        if (s.used >= s.total) return result("1", "연장 가능한 횟수를 초과하였습니다.");
        int hours = number(val(f, "cont_time")) + 1; // the app sends the chooser's 0-based index
        s.used++;
        s.end = s.end.plusHours(hours);
        return result("0", hours + "시간 연장되었습니다. (종료 " + s.end.format(CLOCK) + ", 남은 연장 " + (s.total - s.used) + "회)");
    }

    static String giveBack(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        Seat s = ownSeat(a, f);
        if (s == null) return result("1", "배정된 좌석 정보가 없습니다.");
        Room r = rooms.get(s.room);
        r.taken.remove(s.no);
        a.seat = null;
        a.seatHistory.add(0, new String[]{r.name, s.no + "번",
                s.start.format(DOT) + " " + s.start.format(CLOCK) + " ~ " + LocalDateTime.now().format(CLOCK), "반납"});
        return result("0", "좌석이 반납되었습니다.");
    }

    static String historyItem(String name, String no, String id, String seat, String time, String stat, String desc, String main) {
        return "<item>" + t("room_name", name) + t("reserve_no", no) + t("reserve_id", id) + t("seat_info", seat)
                + t("use_time", time) + t("lib_gb", "L") + t("reserve_stat", stat) + t("reserve_stat_desc", desc)
                + t("result_code", "0") + t("result_msg", "") + t("reserve_main_chk", main) + "</item>";
    }

    static String list(String items, String emptyMessage) {
        return xml("list", items.isEmpty() ? "<item>" + t("result_code", "2") + t("result_msg", emptyMessage) + "</item>" : items);
    }

    static String seatHistory(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        if (a == null) return list("<item>" + t("result_code", "1") + t("result_msg", "등록되지 않은 사용자입니다.") + "</item>", "");
        StringBuilder sb = new StringBuilder();
        for (String[] h : a.seatHistory) sb.append(historyItem(h[0], "", a.loginId(), h[1], h[2], "", h[3], ""));
        return list(sb.toString(), "좌석 이용 내역이 없습니다.");
    }

    static String studyHistory(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        if (a == null) return list("<item>" + t("result_code", "1") + t("result_msg", "등록되지 않은 사용자입니다.") + "</item>", "");
        LocalDateTime now = LocalDateTime.now();
        StringBuilder sb = new StringBuilder();
        for (int i = reservations.size() - 1; i >= 0; i--) {
            Reservation r = reservations.get(i);
            if (!r.members.contains(a)) continue;
            String stat, desc;
            if (!r.holds(a)) { stat = "9"; desc = "예약취소"; }
            else if (r.at(r.end).isBefore(now)) { stat = "7"; desc = "이용완료"; }
            else if (r.at(r.start).isAfter(now)) { stat = "5"; desc = "예약완료"; }
            else { stat = "7"; desc = "사용중"; }
            sb.append(historyItem(studyRoomName(r.room), r.no, r.members.get(0).loginId(), "",
                    r.date.format(DOT) + " " + r.useTime(), stat, desc, r.members.get(0) == a ? "Y" : "N"));
        }
        return list(sb.toString(), "그룹스터디룸 이용 내역이 없습니다.");
    }

    static String noReturn(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        if (a == null) return list("<item>" + t("result_code", "1") + t("result_msg", "등록되지 않은 사용자입니다.") + "</item>", "");
        StringBuilder sb = new StringBuilder();
        int i = 1;
        for (String[] h : a.noReturn) {
            sb.append("<item>" + t("room_name", h[0]) + t("reserve_no", "NR" + (i++)) + t("reserve_id", a.loginId())
                    + t("seat_info", h[1]) + t("use_time", h[2]) + t("seat_bigo", h[3]) + t("result_code", "0")
                    + t("result_msg", "") + "</item>");
        }
        return list(sb.toString(), "미반납 내역이 없습니다.");
    }

    // ---- group study rooms ----

    static String studyType(int room) {
        for (Map.Entry<String, int[]> e : STUDY_TYPES.entrySet()) {
            for (int n : e.getValue()) if (n == room) return e.getKey();
        }
        return null;
    }

    static String studyRoomName(int room) { return "그룹스터디룸 " + room + "실"; }

    /** Status of one hourly slot as the timetable reads it: 5 reserved, 7 past or closed, 10 hidden, 0 free. */
    static String slot(int room, LocalDate date, int hour) {
        if (hour >= STUDY_CLOSES_EARLY.getOrDefault(room, STUDY_CLOSE)) return "10";
        LocalDate today = LocalDate.now();
        if (date.isBefore(today) || date.isAfter(today.plusDays(6))) return "7";
        if (date.equals(today) && hour <= LocalTime.now().getHour()) return "7";
        for (Reservation r : reservations) {
            if (!r.cancelled && r.room == room && r.date.equals(date) && r.start < (hour + 1) * 60 && r.end > hour * 60) return "5";
        }
        return "0";
    }

    static LocalDate date(String yyyymmdd) {
        try {
            return LocalDate.parse(yyyymmdd, YMD);
        } catch (Exception e) {
            return LocalDate.now();
        }
    }

    static String timetable(Map<String, String> f) {
        int[] group = STUDY_TYPES.getOrDefault(val(f, "room_seat_no"), STUDY_TYPES.get("4a"));
        LocalDate day = date(val(f, "search_date")), today = LocalDate.now();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.length; i++) sb.append(t("room_no_" + i, group[i])).append(t("room_name_" + i, studyRoomName(group[i])));
        for (int i = 0; i < 7; i++) sb.append(t("select_day_0" + (i + 1), today.plusDays(i).format(YMD)));
        for (int h = STUDY_OPEN; h < STUDY_CLOSE; h++) {
            sb.append("<time_list>").append(t("time_period", String.format(Locale.ROOT, "%02d00%02d00", h, h + 1)));
            for (int i = 0; i < group.length; i++) sb.append(t("time_period_arr_" + i, slot(group[i], day, h)));
            sb.append("</time_list>");
        }
        return xml("data", sb.toString());
    }

    static String book(Map<String, String> f) {
        int room = number(val(f, "room_no"));
        LocalDate day = date(val(f, "search_date"));
        int start = minutes(val(f, "start_time")), end = minutes(val(f, "end_time"));
        if (studyType(room) == null) return result("1", "존재하지 않는 그룹스터디룸입니다.");
        if (start < STUDY_OPEN * 60 || end > STUDY_CLOSE * 60 || end <= start) return result("1", "예약할 수 없는 시간입니다.");
        List<Account> members = new ArrayList<>();
        for (String m : val(f, "student_arr").split("\\|")) {
            if (m.isEmpty()) continue;
            Account a = accounts.get(m);
            if (a == null) return result("1", "등록되지 않은 이용자가 있습니다. (" + m.substring(1) + ")");
            if (members.contains(a)) return result("1", "중복된 이용자가 있습니다.");
            members.add(a);
        }
        if (members.isEmpty()) return result("1", "이용자를 입력해 주십시오.");
        for (int h = start / 60; h * 60 < end; h++) {
            String s = slot(room, day, h);
            if (s.equals("5")) return result("1", "이미 예약된 시간입니다.");
            if (s.equals("7") || s.equals("10")) return result("1", "예약할 수 없는 시간입니다.");
        }
        for (Reservation r : reservations) {
            for (Account a : members) {
                if (r.holds(a) && r.date.equals(day) && r.start < end && r.end > start)
                    return result("1", a.id + " 이용자는 같은 시간에 다른 예약이 있습니다.");
            }
        }
        Reservation r = reserve(room, day, start, end, members.toArray(new Account[0]));
        return xml("result", t("result_code", "0") + t("result_msg", "예약이 완료되었습니다.") + t("res_user_id", members.get(0).id)
                + t("res_use_time", r.useTime()) + t("res_room_info", studyRoomName(room)) + t("res_date", day.format(DOT))
                + t("res_reserve_no", r.no));
    }

    static String cancel(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        Reservation r = null;
        for (Reservation x : reservations) if (x.no.equals(val(f, "reserve_no"))) r = x;
        if (r == null || a == null || !r.holds(a)) return result("1", "취소할 예약이 없습니다.");
        if (!r.at(r.start).isAfter(LocalDateTime.now())) return result("1", "이미 시작된 예약은 취소할 수 없습니다.");
        if (r.members.get(0) == a) {
            r.cancelled = true;
            return result("0", "예약이 취소되었습니다.");
        }
        r.left.add(a);
        return result("0", "본인의 예약이 취소되었습니다.");
    }

    static String studyRoomList() {
        LocalDate today = LocalDate.now();
        StringBuilder sb = new StringBuilder();
        for (int room = 1; room <= 13; room++) {
            int total = STUDY_CLOSE - STUDY_OPEN, used = 0;
            for (int h = STUDY_OPEN; h < STUDY_CLOSE; h++) if (slot(room, today, h).equals("5")) used++;
            sb.append("<item>").append(t("room_gb", "2") + t("room_no", room) + t("room_name", studyRoomName(room))
                    + t("room_e_name", "Group Study Room " + room) + t("total_seat", total) + t("use_seat", used)
                    + t("remain_seat", total - used) + t("use_rate", String.format(Locale.ROOT, "%.1f", used * 100.0 / total))
                    + t("await_cnt", "0") + t("time_start", String.format(Locale.ROOT, "%02d00", STUDY_OPEN))
                    + t("time_end", String.format(Locale.ROOT, "%02d00", STUDY_CLOSE)) + t("chk_holiday", "N") + t("holiday_msg", ""))
                    .append("</item>");
        }
        return xml("list", sb.toString());
    }

    // ---- notices ----

    static String noticeList(Map<String, String> f) {
        int page = Math.max(1, number(val(f, "pn")));
        StringBuilder sb = new StringBuilder();
        for (int i = (page - 1) * 10; i < Math.min(page * 10, notices.size()); i++) {
            String[] n = notices.get(i);
            sb.append("<item>" + t("content_id", n[0]) + t("title", n[1]) + t("author", n[2]) + t("insert_date", n[3]) + "</item>");
        }
        return xml("list", sb.toString());
    }

    static String noticeDetail(Map<String, String> f) {
        for (String[] n : notices) {
            if (n[0].equals(val(f, "content_id")))
                return xml("notice", t("title", n[1]) + t("author", n[2]) + t("insert_date", n[3]) + t("content", n[4]));
        }
        return null; // no such notice: 404
    }

    // ---- push messages ----

    static String pushList(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        StringBuilder sb = new StringBuilder();
        if (a != null) {
            for (Message m : a.messages)
                sb.append("<item>" + t("push_seq", m.seq) + t("msg", m.msg) + t("send_date", m.date) + t("gubun", "P") + "</item>");
        }
        return xml("list", sb.toString());
    }

    static Message findMessage(Account a, String seq) {
        for (Account x : accounts.values()) {
            if (a != null && x != a) continue;
            for (Message m : x.messages) if (String.valueOf(m.seq).equals(seq)) return m;
        }
        return null;
    }

    static String pushView(Map<String, String> f) {
        Message m = findMessage(null, val(f, "push_seq"));
        return xml("data", m == null ? "" : t("send_date", m.date) + t("msg", m.msg));
    }

    static String pushCheck(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        Message m = a == null ? null : findMessage(a, val(f, "push_seq"));
        if (m == null) return result("1", "메시지가 없습니다.");
        m.read = true;
        return result("0", "");
    }

    static String pushDelete(Map<String, String> f) {
        Account a = find(val(f, "real_id"));
        Message m = a == null ? null : findMessage(a, val(f, "push_seq"));
        if (m == null) return result("1", "삭제할 메시지가 없습니다.");
        a.messages.remove(m);
        return result("0", "삭제되었습니다.");
    }

    // ---- helpers ----

    /** Finds an account by login id as the app sends it: plain type code + id, or Base64 of it. */
    static Account find(String raw) {
        if (raw == null) return null;
        Account a = accounts.get(raw.trim());
        return a != null ? a : accounts.get(base64Decoded(raw.trim()));
    }

    static String norm(String raw) {
        Account a = find(raw);
        return a != null ? a.loginId() : raw;
    }

    static String base64Decoded(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String val(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null ? "" : v;
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static int minutes(String hhmm) {
        int v = number(hhmm);
        return v < 0 ? -1 : v / 100 * 60 + v % 100;
    }

    static String clock(int minutes) { return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60); }

    static String randomText(int n) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return sb.toString();
    }

    static String randomDigits(int n) { return String.valueOf(RANDOM.nextInt((int) Math.pow(10, n))); }

    static String newAuthKey() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    static String t(String tag, Object value) { return "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">"; }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static String xml(String root, String body) { return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + body + "</" + root + ">"; }

    static String result(String code, String msg) { return xml("result", t("result_code", code) + t("result_msg", msg)); }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
