/*
 * Plain holder for one room row, with public string fields and no logic; seat counts, rate and
 * times stay as text, so readers must convert them.
 */
package jalvidor.model;

/**
 * One reading room or study room row. All fields start as empty strings.
 */
public class CourseItem {
    public String roomNo = "";
    public String roomName = "";
    public String totalSeat = "";
    public String useSeat = "";
    public String remainSeat = "";
    public String useRate = "";
    public String timeStart = "";
    public String timeEnd = "";
    public String chkHoliday = "";
    public String holidayMsg = "";

    public CourseItem() { }
}
