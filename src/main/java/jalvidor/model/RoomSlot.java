/*
 * Plain holder for one timetable row; for example, a time of "09001000" reads as from 0900 to
 * 1000.
 */
package jalvidor.model;

/**
 * One time row of the study-room timetable: time is HHmmHHmm, one status per room slot. All
 * fields start as empty strings.
 */
public class RoomSlot {
    public String time = "";
    public String slot1Status = "";
    public String slot2Status = "";
    public String slot3Status = "";
    public String slot4Status = "";

    public RoomSlot() { }
}
