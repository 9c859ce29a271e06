/*
 * Plain holder with public fields and no logic; code reading title must handle null, which none of
 * the other fields ever start as.
 */
package jalvidor.model;

/**
 * One notice. title starts as null, since a null title means the reply had none; the other
 * fields start as empty strings.
 */
public class DateEntry {
    public String contentId = "";
    public String title = null;
    public String author = "";
    public String insertDate = "";
    public String content = "";

    public DateEntry() { }
}
