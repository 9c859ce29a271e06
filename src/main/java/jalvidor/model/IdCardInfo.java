/*
 * Plain holder for the card reply: result code and message, the user's identity fields, and the QR
 * payload with its time, all kept as text.
 */
package jalvidor.model;

/**
 * User info and QR data from the card request. All fields start as empty strings.
 */
public class IdCardInfo {
    public String resultCode = "";
    public String message = "";
    public String patName = "";
    public String code = "";
    public String deptName = "";
    public String name = "";
    public String qrCode = "";
    public String qrTime = "";

    public IdCardInfo() { }
}
