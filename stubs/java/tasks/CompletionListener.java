// Stand-in for the push-messaging library's completion listener.
package tasks;

public interface CompletionListener<T> {
    void onTokenFetched(AsyncResult<T> task);
}
