// Stand-in for the bundled SDK's EventSink type: only its name is used.
package events;

public interface EventSink {
}
