// Stand-in for the bundled SDK's TypeHandler type: only its name is used.
package codec;

public interface TypeHandler {
}
