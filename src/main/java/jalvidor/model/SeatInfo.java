/*
 * Plain holder for the timetable reply; the room number fields are numbered 0 to 3 while
 * RoomSlot's statuses run 1 to 4, and the seven day fields are fixed slots rather than a list.
 */
package jalvidor.model;

import java.util.ArrayList;

/**
 * The study-room timetable: room numbers per slot, the days offered and the time rows. The
 * strings start empty and timeList starts as an empty list.
 */
public class SeatInfo {
    public String roomNo0 = "";
    public String roomNo1 = "";
    public String roomNo2 = "";
    public String roomNo3 = "";
    public String selectDay1 = "";
    public String selectDay2 = "";
    public String selectDay3 = "";
    public String selectDay4 = "";
    public String selectDay5 = "";
    public String selectDay6 = "";
    public String selectDay7 = "";
    public ArrayList<RoomSlot> timeList = new ArrayList<RoomSlot>();

    public SeatInfo() { }
}
