// Stand-in for the bundled SDK's ServiceFactory type: only its name is used.
package factory;

public interface ServiceFactory {
}
