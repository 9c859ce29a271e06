/*
 * Provides a home-screen widget whose icon button sends a private broadcast back to this same
 * provider. onUpdate gives every instance of the widget a PendingIntent for that action. onReceive
 * answers the action by opening WidgetPopup in a new task and passes every broadcast on to the
 * base class, which dispatches the standard widget callbacks such as onUpdate.
 */
package jalvidor.slpck.kwangwoon;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

public class KwangwoonWidget extends AppWidgetProvider {
    private static final String ACTION_BUTTON = "jalvidor.slpck.kwangwoon.widgetshowdialog";

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, KwangwoonWidget.class);
        // Uses all IDs for this provider rather than the appWidgetIds argument, so every placed
        // instance is refreshed on each update.
        int[] ids = wm.getAppWidgetIds(provider);

        for (int appWidgetId : ids) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            // An explicit intent aimed at this class, so the click broadcast comes back to
            // onReceive.
            Intent intent = new Intent(context, KwangwoonWidget.class);
            intent.setAction(ACTION_BUTTON);

            // API 31 and above require a mutability flag, so those versions use FLAG_IMMUTABLE.
            // All instances share request code 0 and the same intent, so they share one
            // PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                rv.setOnClickPendingIntent(R.id.button_widget_icon, pendingIntent);
            } else {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.button_widget_icon, pendingIntent);
            }

            wm.updateAppWidget(appWidgetId, rv);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(ACTION_BUTTON)) {
            // NEW_TASK is required because the activity is started from a broadcast receiver's
            // Context rather than from an activity.
            context.startActivity(new Intent(context, WidgetPopup.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        // The base class dispatches the standard widget actions to callbacks such as onUpdate.
        super.onReceive(context, intent);
    }
}
