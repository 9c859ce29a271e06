/*
 * Exercises ServiceConnectionTracker against Robolectric's shadow Application: binds report
 * success, plain connections stay in connectionMap until unbound, wrapper connections bypass the
 * map, and refused or stopped targets return false and leave no entry. The tracker is a
 * process-wide instance, so each test uses fresh connection objects.
 */
package app.connection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import common.ServiceConnectionWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectionTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceConnectionTracker tracker = ServiceConnectionTracker.getInstance();

    private static class Plain implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private static class Wrapper extends ServiceConnectionWrapper {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private Intent intent(String pkg) {
        // Targets a SyncService component in the given package, so the shadow can bind or refuse
        // it by component name.
        return new Intent().setComponent(new ComponentName(pkg, pkg + ".SyncService"));
    }

    @Test
    public void bindingsAreTrackedUntilUnbound() {
        ServiceConnection connection = new Plain();
        // The connection object itself is the key in connectionMap, which is why the same instance
        // is passed to bind and to unbind.
        assertTrue(tracker.bindService(app, intent(app.getPackageName()), connection, Context.BIND_AUTO_CREATE));
        assertTrue(tracker.connectionMap.containsKey(connection));
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));
        tracker.unbindService(app, connection);
        assertFalse(tracker.connectionMap.containsKey(connection));
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));

        ServiceConnection wrapper = new Wrapper();
        assertTrue(tracker.bindService(app, intent(app.getPackageName()), wrapper, Context.BIND_AUTO_CREATE));
        // A ServiceConnectionWrapper is bound but not recorded in connectionMap, and unbinding it
        // still reaches the context.
        assertFalse(tracker.connectionMap.containsKey(wrapper));
        tracker.unbindService(app, wrapper);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(wrapper));
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // Unbinding a connection that is no longer bound, while the shadow throws
        // IllegalArgumentException, must return quietly, since the test expects no exception.
        tracker.unbindService(app, connection);
    }

    @Test
    public void refusedBindingsLeaveNoEntry() {
        ServiceConnection connection = new Plain();
        Intent refused = intent(app.getPackageName());
        // The shadow refuses this component, so bindService returns false and adds no entry.
        shadowOf(app).declareComponentUnbindable(refused.getComponent());
        assertFalse(tracker.bindService(app, refused, connection, Context.BIND_AUTO_CREATE));
        assertFalse(tracker.connectionMap.containsKey(connection));

        PackageInfo stopped = new PackageInfo();
        stopped.packageName = "com.example.stopped";
        stopped.applicationInfo = new ApplicationInfo();
        stopped.applicationInfo.packageName = stopped.packageName;
        // Installs a package flagged as stopped; binding to it with flags 0 is expected to return
        // false.
        stopped.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(stopped);
        assertFalse(tracker.bindService(app, intent(stopped.packageName), connection, 0));
    }
}
