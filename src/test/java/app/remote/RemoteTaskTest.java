/*
 * Tests for RemoteTask. The first test builds a task from five providers and checks that each
 * get() returns a new Uploader holding the exact objects those providers supply. The second test
 * checks how a task built from an authority, package, query and certificate list prints itself,
 * checks its hyphen-joined reader value, and checks that a null certificate list is rejected.
 */
package app.remote;

import static org.junit.Assert.*;

import config.RequestConfig;
import factory.ServiceFactory;
import scheduler.SchedulerConfig;
import store.ConfigStore;

import java.util.Collections;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteTaskTest {
    @Test
    public void buildsANewUploaderFromItsProviders() {
        // Runs each submitted Runnable at once on the calling thread, so no pool thread is
        // involved.
        Executor executor = Runnable::run;
        // Empty anonymous subclasses give each dependency its own identity, so the assertSame
        // checks below can tell the five apart.
        SchedulerConfig scheduler = new SchedulerConfig() { };
        RequestConfig config = new RequestConfig() { };
        ConfigStore store = new ConfigStore() { };
        ServiceFactory factory = new ServiceFactory() { };
        RemoteTask task = new RemoteTask(() -> executor, () -> scheduler, () -> config, () -> store, () -> factory);
        Uploader uploader = (Uploader) task.get();
        // Two get() calls must not return the same instance: every call builds a fresh Uploader
        // from the providers.
        assertNotSame(uploader, task.get());
        assertSame(executor, uploader.executor);
        assertSame(scheduler, uploader.scheduler);
        assertSame(config, uploader.config);
        assertSame(store, uploader.store);
        assertSame(factory, uploader.factory);
    }

    @Test
    public void formatsAFontRequest() {
        // One certificate set holding one byte array, which should appear in encoded form,
        // followed by its line break, inside mCertificates.
        RemoteTask request = new RemoteTask("auth", "pkg", "q", Collections.singletonList(Collections.singletonList(new byte[] {1, 2, 3})));
        assertEquals("FontRequest {mProviderAuthority: auth, mProviderPackage: pkg, mQuery: q, mCertificates: [ \"AQID\n\" ]}mCertificatesArray: 0",
                request.toString());
        // reader joins authority, package and query with hyphens: "auth", "pkg" and "q" give
        // "auth-pkg-q".
        assertEquals("auth-pkg-q", request.reader);
        assertThrows(NullPointerException.class, () -> new RemoteTask("a", "b", "c", null));
    }
}
