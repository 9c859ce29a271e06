// Stand-in for the bundled measurement SDK's event-editing result: the event before and after the rules, and events they created.
package provider;

public class EventEditingResult {
    public Object modified;
    public Object original;
    public java.util.ArrayList extraEvents = new java.util.ArrayList();
}
