// Stand-in for the bundled measurement SDK's database: an in-memory SQLite database for default event
// params; the other queries are plain (recorded on the service; nothing else is stored).
package app.analytics.internal;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

public class Database extends InitializableService {
    private SQLiteDatabase db;

    public Database(MeasurementService service) {
        super(service);
    }

    @Override
    public void onInitialize() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE default_event_params (app_id TEXT PRIMARY KEY, parameters BLOB)");
    }

    public SQLiteDatabase writableDatabase() {
        checkInitialized();
        return db;
    }

    public void beginBatch() {
    }

    public void endBatch() {
    }

    public Object queryEvents(String appId, String origin, String name) {
        service.calls.add(Arrays.asList("queryEvents", appId, origin, name));
        return new ArrayList();
    }

    public Object queryUserProperties(String appId, String origin, String name) {
        service.calls.add(Arrays.asList("queryUserProperties", appId, origin, name));
        return new ArrayList();
    }

    public Object queryAppInstanceId(String appId) {
        return service.appInstanceIds.get(appId);
    }
}
