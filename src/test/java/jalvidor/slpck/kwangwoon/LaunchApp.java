/*
 * Runs the app from its launcher entry, following each screen it starts, up to ten. After each
 * screen it plays that screen's animations and runs queued work, so that screens which move on
 * after an animation or a server reply do so. At the end it prints any intent left for another
 * app, the server requests by endpoint, the last screen's visible texts and clickable images, and
 * any showing dialog or last toast. It asserts nothing and serves to inspect what a launch ends
 * on.
 */
package jalvidor.slpck.kwangwoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * The start: runs the app's launcher activity in its host (Robolectric) against the stand-in server,
 * follows the screens it opens, and prints the one it ends on with the texts of its visible views.
 * Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * A first launch has nobody signed in; add -Dlaunch.signedIn=true to start with a stored auto-login.
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // Boolean.getBoolean is true only when the system property is set to "true". Otherwise the
        // stored user is erased for a first-launch start.
        if (!Boolean.getBoolean("launch.signedIn")) signOut();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity in this package that answers MAIN/LAUNCHER. The setClassName
        // call below turns the query into an explicit intent.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity activity = null;
        // Stops when no screen was started, when the started intent has no component (an implicit
        // intent to another app), or after ten screens.
        for (int i = 0; intent != null && intent.getComponent() != null && i < 10; i++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("started: " + activity.getClass().getSimpleName());
            // Plays animations to their end, because the next screen may be started from an
            // animation listener.
            runAnimations(activity);
            idle();
            // Pops the next started intent, which is null when the screen started nothing.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // A leftover intent here is one the loop did not run, either because it has no component
        // or because the ten-screen limit was reached.
        if (intent != null) System.out.println("handed to another app: " + intent);
        // Keeps only the part of each logged request before its first space.
        System.out.println("server requests: " + SchoolServer.requests().stream().map(r -> r.split(" ")[0]).toList());
        System.out.println("foreground: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    static void print(View v, String indent) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!v.isShown()) return;
        String id = v.getId() == View.NO_ID ? "" : name(v);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": " + ((TextView) v).getText());
        } else if (v instanceof ImageView && v.isClickable()) {
            System.out.println(indent + "button " + id);
        }
        // Children are printed with the same indent, so the output is a flat list in tree order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    static String name(View v) {
        try {
            // Gives the layout name of the id. Ids with no resource entry make the lookup throw,
            // so the number is printed instead.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }
}
