// Stand-in for the bundled component registry's factory interface.
package component;

public interface InstanceFactory {
    Object create(ScopedContainer container);
}
