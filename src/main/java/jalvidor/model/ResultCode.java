/*
 * Groups a code with its label and value as public strings that start empty.
 */
package jalvidor.model;

public final class ResultCode {
    public String code = "";
    public String label = "";
    public String value = "";
}
