// Stand-in for the bundled component registry's component description: its factory.
package component;

public class ComponentSpec {
    public InstanceFactory factory;
}
