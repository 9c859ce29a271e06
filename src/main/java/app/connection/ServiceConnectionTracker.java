/*
 * Process-wide registry around Context.bindService and unbindService. Plain ServiceConnections are
 * recorded in connectionMap while bound, with each connection as both key and value, so unbinding
 * can find what was bound and drop the entry. ServiceConnectionWrapper instances never enter the
 * map. Binding refuses targets whose package is marked stopped, and unbinding swallows the errors
 * the platform raises for unknown bindings. Use getInstance to obtain the object, since that is
 * where the map is created.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import common.Preconditions;
import common.ServiceConnectionWrapper;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import app.instant.ContextProvider;

public final class ServiceConnectionTracker
{
    /**
     * Published only after its map is set; volatile makes that fully built object visible to
     * threads that skip the lock.
     */
    @Nullable
    public static volatile ServiceConnectionTracker instance = null;
    public static final Object lock = new Object();
    public ConcurrentHashMap<ServiceConnection, ServiceConnection> connectionMap;

    public static ServiceConnectionTracker getInstance() {
        // Double-checked locking: the second check stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    ServiceConnectionTracker serviceConnectionTracker =
                            new ServiceConnectionTracker();
                    serviceConnectionTracker.connectionMap = new ConcurrentHashMap<>();
                    instance = serviceConnectionTracker;
                }
            }
        }
        ServiceConnectionTracker tracker = instance;
        Preconditions.checkNotNull(tracker);
        return tracker;
    }

    public final boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        // The caller's class name only feeds the duplicate-binding log, and no executor is passed,
        // so the plain bindService overload is used.
        return bindServiceInternal(context, context.getClass().getName(), intent, serviceConnection, flags, null);
    }

    public final void unbindService(Context context, ServiceConnection serviceConnection) {
        ConcurrentHashMap<ServiceConnection, ServiceConnection> concurrentHashMap = connectionMap;
        // Wrappers and untracked connections are unbound as given. Tracked ones unbind the stored
        // value, and the finally drops the entry even if that call throws something not caught
        // here.
        if (serviceConnection instanceof ServiceConnectionWrapper || !concurrentHashMap.containsKey(serviceConnection)) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {

            }
        } else {
            try {
                ServiceConnection trackedConnection = concurrentHashMap.get(serviceConnection);
                try {
                    context.unbindService(trackedConnection);
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {

                }
            } finally {
                concurrentHashMap.remove(serviceConnection);
            }
        }
    }

    public final boolean bindServiceInternal(Context context, String callerName, Intent intent, ServiceConnection serviceConnection, int flags, @Nullable Executor executor) {
        ConcurrentHashMap<ServiceConnection, ServiceConnection> concurrentHashMap = connectionMap;
        ComponentName component = intent.getComponent();
        boolean bound = true;
        if (component != null) {
            String packageName = component.getPackageName();
            try {
                // Only intents with an explicit component are checked; a package missing from the
                // package manager falls through, and binding is still attempted.
                if ((ContextProvider.get(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        boolean isWrapper = serviceConnection instanceof ServiceConnectionWrapper;
        if (!isWrapper) {
            // putIfAbsent compares keys with equals, so a different object equal to this one
            // leaves the old entry in place and only logs the duplicate.
            ServiceConnection previous = concurrentHashMap.putIfAbsent(serviceConnection, serviceConnection);
            if (!(previous == null || serviceConnection == previous)) {
                Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, callerName, intent.getAction()));
            }
            try {
                // The executor overload exists from Android Q; below that, or without an executor,
                // the plain overload runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || executor == null) {
                    bound = context.bindService(intent, serviceConnection, flags);
                } else {
                    bound = context.bindService(intent, flags, executor, serviceConnection);
                }
                if (!bound) {
                    // The two-argument remove deletes the entry only if it still maps to this
                    // connection, so an equal connection recorded earlier is kept.
                    concurrentHashMap.remove(serviceConnection, serviceConnection);
                }
                return bound;
            } catch (Throwable throwable) {
                concurrentHashMap.remove(serviceConnection, serviceConnection);
                throw throwable;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || executor == null) {
            return context.bindService(intent, serviceConnection, flags);
        } else {
            return context.bindService(intent, flags, executor, serviceConnection);
        }
    }
}
