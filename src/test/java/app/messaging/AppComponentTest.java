/*
 * Covers AppComponent, whose behaviour is chosen by the kind number or config given to its
 * constructor: creating components, describing the platform, reading transport contexts from
 * SQLite, and turning registration replies into tokens or IOExceptions. It also checks static
 * helpers, ProviderFactory, ReadyCallback and CommonUtils.
 */
package app.messaging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import agent.AgentPublisher;
import agent.VersionRegistry;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;

import component.ComponentSpec;
import component.ScopedContainer;
import component.TimeSlot;
import config.SettingsStore;
import events.EventSink;
import registry.RegistryConfig;
import tasks.AsyncResult;
import transport.ApiRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppComponentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void createsComponentsAndDescribesThePlatform() {
        ScopedContainer container = new ScopedContainer(new ComponentSpec(), new TimeSlot());
        assertSame(FirebaseMessaging.getInstance(), new AppComponent(13).create(container));
        // VersionRegistry.instance is cleared first so the next create must fill it, and a later
        // kind-0 create must reuse that same registry.
        VersionRegistry.instance = null;
        AgentPublisher publisher = (AgentPublisher) new AppComponent(new RegistryConfig()).create(container);
        assertSame(VersionRegistry.instance, publisher.registry);
        assertSame(publisher.registry, ((AgentPublisher) new AppComponent(0).create(container)).registry);

        // Kind 0 describes the target SDK, kind 2 the watch feature and kind 3 the installer, the
        // last two as an empty string when absent.
        assertEquals(String.valueOf(app.getApplicationInfo().targetSdkVersion), new AppComponent(0).describe(app));
        assertEquals("", new AppComponent(2).describe(app));
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        assertEquals("watch", new AppComponent(2).describe(app));
        assertEquals("", new AppComponent(3).describe(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertEquals("com.android.vending", new AppComponent(3).describe(app));
    }

    @Test
    public void listsTransportContextsThatHaveEvents() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER)");
        // Context 1 has two events and context 2 none, so only context 1 is returned; its priority
        // 2 maps to HIGHEST, and the first extras byte is expected to be 7.
        db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 2, 'Bw=='), (2, 'idle', 0, NULL)");
        db.execSQL("INSERT INTO events (context_id) VALUES (1), (1)");
        List contexts = (List) new AppComponent(10).apply(db);
        ApiRequest request = (ApiRequest) contexts.get(0);
        assertEquals("1 cct HIGHEST 7", contexts.size() + " " + request.backendName + " " + request.priority + " " + request.extras[0]);

        db.execSQL("INSERT INTO transport_contexts VALUES (3, NULL, 0, NULL)");
        db.execSQL("INSERT INTO events (context_id) VALUES (3)");
        // A context with events but a null backend_name makes apply throw NullPointerException.
        assertThrows(NullPointerException.class, () -> new AppComponent(10).apply(db));
    }

    /**
     * Builds a reply bundle from key/value pairs, passes null when none are given, and returns
     * either the processed result or "IOException " plus the message.
     */
    private static String process(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        AsyncResult<Bundle> result = new AsyncResult<>();
        result.setResult(pairs.length == 0 ? null : data);
        try {
            return (String) new AppComponent(0).process(result);
        } catch (IOException e) {
            return "IOException " + e.getMessage();
        }
    }

    @Test
    public void turnsARegistrationResponseIntoATokenOrError() throws IOException {
        // registration_id wins over unregistered, unregistered alone is returned as is, error
        // "RST" becomes INSTANCE_ID_RESET, error "TIMEOUT" keeps its text, and a missing or
        // unrecognised bundle gives SERVICE_NOT_AVAILABLE.
        assertEquals("tok", process("registration_id", "tok", "unregistered", "pkg"));
        assertEquals("pkg", process("unregistered", "pkg"));
        assertEquals("IOException INSTANCE_ID_RESET", process("error", "RST"));
        assertEquals("IOException TIMEOUT", process("error", "TIMEOUT"));
        assertEquals("IOException SERVICE_NOT_AVAILABLE", process());
        assertEquals("IOException SERVICE_NOT_AVAILABLE", process("other", "x"));
        // Kind 12 returns 403 for a null input.
        assertEquals(403, new AppComponent(12).process(null));
    }

    @Test
    public void helpersProvidersAndCallbacks() {
        assertEquals("a1b2", AppComponent.join("a", 1, "b", 2));
        assertEquals(1 + 3 + 4, AppComponent.sizeWithTwo(1, 3, 4));
        // The expected values are 8, adding all three arguments, and 5, from 2 * 2 + 1, which
        // leaves out the 300.
        assertEquals(2 * 2 + 1, AppComponent.scaledOffset(300, 2, 1));
        HashMap map = AppComponent.mapOf(String.class, null);
        Map frozen = AppComponent.frozenCopy(map);
        map.clear();
        // The frozen copy keeps its one entry after the source map is cleared, and it refuses
        // changes itself.
        assertEquals(1, frozen.size());
        assertThrows(UnsupportedOperationException.class, frozen::clear);

        MessagingApp owner = new MessagingApp();
        owner.key = "key";
        owner.components.put(EventSink.class, new EventSink() { });
        SettingsStore settings = (SettingsStore) new ProviderFactory(owner, app, 0).get();
        // Kind 0 builds a SettingsStore wired to the EventSink found in the owner's components.
        assertSame(owner.components.get(EventSink.class), settings.sink);
        ComponentSpec spec = new ComponentSpec();
        spec.factory = container -> container;
        TimeSlot slot = new TimeSlot();
        // Kind 1 gives a ScopedContainer whose container is the very slot passed in, here with an
        // identity spec.factory.
        assertSame(slot, ((ScopedContainer) new ProviderFactory(slot, spec, 1).get()).container);
        int[] handled = {0};
        owner.lazyHandler = () -> () -> handled[0]++;
        new ReadyCallback(owner).onComplete(true);
        new ReadyCallback(owner).onComplete(false);
        // Only onComplete(true) runs the handler from lazyHandler, so the count ends at 1.
        assertEquals(1, handled[0]);

        // lookupSuccessor maps 0 to 1 and 5 to 6 but wraps 6 back to 1.
        assertEquals("1 6 1", CommonUtils.lookupSuccessor(0) + " " + CommonUtils.lookupSuccessor(5) + " " + CommonUtils.lookupSuccessor(6));
        assertThrows(NullPointerException.class, () -> CommonUtils.requireNonNull(null, "m"));
        // Calling fail on a CommonUtils instance throws NullPointerException as well.
        assertThrows(NullPointerException.class, new CommonUtils()::fail);
    }
}
