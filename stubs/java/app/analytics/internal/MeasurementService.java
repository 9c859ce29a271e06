// Stand-in for the bundled measurement SDK's service: plain, records each call so the fragments' tasks can be checked.
package app.analytics.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import analytics.MeasurementWorker;

public class MeasurementService {
    public Database database;
    public Components params = new Components();
    public PayloadHelper payloads = new PayloadHelper();
    public Configs configs = new Configs();
    public int constructedCount;
    public int initializedCount;
    public final HashMap<String, TimeSlot> timeSlots = new HashMap<>();
    public final HashMap<String, String> appInstanceIds = new HashMap<>();
    public final ArrayList<List<Object>> calls = new ArrayList<>();
    private final MeasurementWorker worker = new MeasurementWorker();

    private void record(Object... call) {
        calls.add(Arrays.asList(call));
    }

    public static void checkNotNull(Object value) {
        common.Preconditions.checkNotNull(value);
    }

    public void checkThread() {
    }

    public void assertReady() {
    }

    public MeasurementWorker executor() {
        return worker;
    }

    public Object clock() {
        return worker;
    }

    public Logger logger() {
        return params.logger;
    }

    public ParamsHelper getParams() {
        return params.params;
    }

    public TimeSlot getTimeSlot(String packageName) {
        TimeSlot slot = timeSlots.get(packageName);
        return slot != null ? slot : TimeSlot.fromString(null);
    }

    public void setTimeSlot(String packageName, TimeSlot slot) {
        timeSlots.put(packageName, slot);
    }

    public AppRecord registerApp(AppInfo info) {
        record("registerApp", info);
        return new AppRecord(appInstanceIds.get(info.packageName));
    }

    public void persistAppInfo(AppInfo info) {
        record("persistAppInfo", info);
    }

    public void resetApp(AppInfo info) {
        record("resetApp", info);
    }

    public void processEvent(Event event, String appId) {
        record("processEvent", event, appId);
    }

    public void scheduleTask(UserPropertyTask task, AppInfo info) {
        record("scheduleTask", task, info);
    }

    public void scheduleTaskWithResult(UserPropertyTask task, AppInfo info) {
        record("scheduleTaskWithResult", task, info);
    }

    public void scheduleListener(ListenerTask task, AppInfo info) {
        record("scheduleListener", task, info);
    }

    public void scheduleListenerWithResult(ListenerTask task, AppInfo info) {
        record("scheduleListenerWithResult", task, info);
    }

    public static class AppRecord {
        public final String appInstanceId;

        public AppRecord(String appInstanceId) {
            this.appInstanceId = appInstanceId;
        }

        public String getAppInstanceId() {
            return appInstanceId;
        }
    }
}
