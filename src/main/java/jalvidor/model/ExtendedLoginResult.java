/*
 * Declares a final subclass of LoginResult that adds no fields or behaviour of its own.
 */
package jalvidor.model;

public final class ExtendedLoginResult extends LoginResult {
    public ExtendedLoginResult() { }
}
