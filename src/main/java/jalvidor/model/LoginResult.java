/*
 * Carries the string fields of a login reply, each starting as an empty string instead of null.
 */
package jalvidor.model;

public class LoginResult {
    public String resultCode = "";
    public String message = "";
    public String cipherKey = "";
    public String authKey = "";

    public LoginResult() { }
}
