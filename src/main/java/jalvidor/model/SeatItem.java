/*
 * Holder for one history row whose setters write to differently named fields, so code that mixes
 * setters with direct field access must follow the mapping below.
 */
package jalvidor.model;

/**
 * One history row (seat, study room or no-return). All fields start as empty strings.
 */
public class SeatItem {
    public String title = "";
    public String detail = "";
    public String seatInfo = "";
    public String statusCode = "";
    public String statusName = "";
    public String reserveKey = "";
    public String id = "";
    public String cancelFlag = "";
    public String resultCode = "";
    public String resultMsg = "";
    public String period = "";
    public String state = "";
    public String seat = "";

    public SeatItem() { }

    public void setSeatRoom(String value) { title = value; }
    public void setSeatId(String value) { reserveKey = value; }
    public void setUserId(String value) { id = value; }
    /**
     * setSeatInfo and getSeatInfo use the seat field; no method here ever touches the seatInfo
     * field.
     */
    public void setSeatInfo(String value) { seat = value; }
    public String getSeatInfo() { return seat; }
    /**
     * setReserveTime fills period and setResultDescription fills state, not statusName.
     */
    public void setReserveTime(String value) { period = value; }
    public void setResultDescription(String value) { state = value; }
    public void setResultCode(String value) { resultCode = value; }
    public String getResultCode() { return resultCode; }
    public void setResultMessage(String value) { resultMsg = value; }
    public String getResultMessage() { return resultMsg; }
}
