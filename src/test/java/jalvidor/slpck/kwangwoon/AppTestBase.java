/*
 * Every screen test extends this base, which runs setUpApp before each test. Setup prepares the
 * server and the phone permissions, routes AsyncTask work to the calling thread and stores a
 * signed-in user. Subclasses then build activities and call idle() or runAnimations() to let
 * queued main-looper work and view animations finish. signIn and signOut rewrite the shared
 * "preferences" file in full, so a test can switch users in the middle. Each new activity reads
 * the phone number from line1 when it is created, so a test that changes line1 must do so before
 * building the activity.
 */
package jalvidor.slpck.kwangwoon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.SchoolServer;

/**
 * Shared base of the screen tests: starts the stand-in server once per JVM and reseeds it before each
 * test, runs AsyncTask work inline, grants the phone permissions, gives every activity a line-1 number
 * and stores a signed-in user in the "preferences" file, as LoginSec.finishLogin leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The signed-in user: type code 0 (학부생), id, password and phone as the server has them. */
    public static final String TYPE = "0", ID = "2019123456", PASSWORD = "pass1234", PHONE = "01012345678";

    public Application app;
    public SharedPreferences prefs;
    /** Set on each activity's TelephonyManager when the activity is created; null means no number. */
    public String line1 = "+82 10-1234-5678";

    @Before
    public final void setUpApp() {
        // The server is reset before each test so that requests, accounts and settings left by
        // earlier tests do not leak in.
        SchoolServer.start();
        SchoolServer.reset();
        // AsyncTask background work now runs inline on the caller. Its results still go to the
        // main looper and show up only after idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.POST_NOTIFICATIONS);
        // Sets the number on the application's TelephonyManager. The lifecycle callback below sets
        // it again through each activity's own context as that activity is created.
        setLine1(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { setLine1(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // This must come after prefs is assigned, because signIn writes through it, and after the
        // server reset, so the server hands out a fresh auth key.
        signIn(TYPE, ID, PASSWORD, PHONE);
    }

    void setLine1(Context c) {
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(line1);
    }

    /**
     * Stores a signed-in user with auto-login on (ids, password and phone Base64 NO_WRAP, the server's auth
     * key in AUTH, this device's push token in "token"), and signs the user in on the server.
     */
    public void signIn(String type, String id, String password, String phone) {
        // clear() first, so no key from an earlier sign-in survives. commit() writes
        // synchronously, so the next activity reads the new values. REAL_ID encodes type and id
        // together, for example "0" + "2019123456", while INPUT_ID encodes the id alone.
        prefs.edit().clear()
                .putString("REAL_ID", b64(type + id))
                .putString("REAL_PWD", b64(password))
                .putString("TEL_NO", b64(phone))
                .putString("INPUT_ID", b64(id))
                .putString("AUTH", SchoolServer.signIn(type + id))
                .putBoolean("AUTOLOGIN", true)
                .putString("token", FirebaseMessaging.getInstance().getToken().getResult())
                .commit();
    }

    /** A fresh install: nothing stored. */
    public void signOut() {
        prefs.edit().clear().commit();
    }

    public static String b64(String s) {
        // NO_WRAP keeps line breaks out of the output. getBytes() uses the platform's default
        // charset.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    /** Runs everything due on the main looper (AsyncTask results, handler messages, dialogs). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the view animations running in the activity to their end, as drawing frames would: a first
     * frame, the clock moved past the longest one, a last frame (which calls the animation listeners).
     */
    public static void runAnimations(Activity activity) {
        List<Animation> running = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), running);
        long longest = 0;
        for (Animation a : running) {
            // The first getTransformation call acts as the first drawn frame, which is when an
            // animation with no set start time starts.
            a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            // computeDurationHint covers the start offset and repeats. For animations of 300 ms
            // and 500 ms, longest is 500, and the clock then moves 600 ms.
            longest = Math.max(longest, a.computeDurationHint());
        }
        // The extra 100 ms makes sure the current time lies past every animation's end, so the
        // next frame finishes them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longest + 100));
        for (Animation a : running) {
            // A frame past the end makes each unfinished animation end and run its listeners' end
            // callbacks. Animations that already ended are skipped so their callbacks are not
            // triggered again.
            if (!a.hasEnded()) a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        // Runs anything the end callbacks posted, such as starting the next screen.
        idle();
    }

    static void collect(View v, List<Animation> out) {
        // Walks the view tree depth first and collects only animations that are still running. An
        // ended animation left attached to a view is ignored.
        if (v.getAnimation() != null && !v.getAnimation().hasEnded()) out.add(v.getAnimation());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
