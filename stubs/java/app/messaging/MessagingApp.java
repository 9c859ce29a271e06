// Stand-in for the push-messaging library's app instance: its key, components and ready handler.
package app.messaging;

import java.util.HashMap;

public class MessagingApp {
    public String key;
    public final HashMap<Class, Object> components = new HashMap<>();
    public inject.ValueProvider<Handler> lazyHandler;

    public String getKey() {
        return key;
    }

    public interface Callback {
        void onComplete(boolean background);
    }

    public interface Handler {
        void handle();
    }
}
