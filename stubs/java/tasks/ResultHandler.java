// Stand-in for the push-messaging library's continuation that turns a task into a value.
package tasks;

public interface ResultHandler {
    Object process(AsyncResult result) throws java.io.IOException;
}
