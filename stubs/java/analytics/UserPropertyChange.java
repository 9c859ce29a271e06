// Stand-in for the bundled measurement SDK's user-property change.
package analytics;

public class UserPropertyChange {
    public Attribute attribute = new Attribute();
    public String appPackage;

    public static class Attribute {
        public Object value;

        public Object getValue() {
            return value;
        }
    }
}
