/*
 * Checks InstantAppChecker with Robolectric's package manager and Binder shadows: the caller
 * counts as instant only when its calling uid maps to an installed package flagged instant, and
 * queryPackageInfo returns or refuses package info by name.
 */
package app.instant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class InstantAppCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final InstantAppChecker checker = new InstantAppChecker(app);

    @After
    public void resetCaller() {
        // Resets the faked calling uid so that one test's setCallingUid cannot leak into the next.
        ShadowBinder.reset();
    }

    @Test
    public void tellsWhetherTheCallerIsAnInstantApp() {
        // With no faked uid, the caller is this app, which is not instant.
        assertFalse(checker.isCallerInstantApp());

        PackageInfo instant = new PackageInfo();
        instant.packageName = "com.example.instant";
        instant.applicationInfo = new ApplicationInfo();
        instant.applicationInfo.packageName = instant.packageName;
        instant.applicationInfo.privateFlags = ApplicationInfo.PRIVATE_FLAG_INSTANT;
        shadowOf(app.getPackageManager()).installPackage(instant);
        // Uid 4321 is named after the instant package while 4322 has no name, so only the first
        // makes the check true.
        shadowOf(app.getPackageManager()).setNameForUid(4321, instant.packageName);
        ShadowBinder.setCallingUid(4321);
        assertTrue(checker.isCallerInstantApp());
        ShadowBinder.setCallingUid(4322);
        assertFalse(checker.isCallerInstantApp());
    }

    @Test
    public void readsPackageInfo() throws Exception {
        assertEquals(app.getPackageName(), checker.queryPackageInfo(0, app.getPackageName()).packageName);
        // An uninstalled package surfaces as NameNotFoundException.
        assertThrows(PackageManager.NameNotFoundException.class, () -> checker.queryPackageInfo(0, "com.example.missing"));
    }
}
