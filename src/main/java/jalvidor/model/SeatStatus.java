/*
 * Plain holder for the status reply, covering both a reading-room seat and a study-room
 * reservation in one object; counts and times are kept as text, and any field not set keeps its
 * empty string.
 */
package jalvidor.model;

/**
 * The user's seat and study-room status. All fields start as empty strings.
 */
public class SeatStatus {
    public String resultCode = "";
    public String message = "";
    public String seatRoomName = "";
    public String roomNo = "";
    public String seatNo = "";
    public String totalContCount = "";
    public String usedContCount = "";
    public String remainTime = "";
    public String gateOutTime = "";
    public String gateInTime = "";
    public String seatUseTime = "";
    public String useHour = "";
    public String studyRoomName = "";
    public String reserveNo = "";
    public String reserveId = "";
    public String reserveDate = "";
    public String reserveStat = "";
    public String useTime = "";
    public String reserveChk = "";

    public SeatStatus() { }
}
