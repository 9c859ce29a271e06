/*
 * Runs one of ten task bodies chosen by type, with three untyped slots whose meaning each case
 * defines by how it casts them. The tasks store sanitized default event parameters, schedule user
 * property or listener work, and pass events through the per-app event editing engine before
 * forwarding them. Others hand events to processEvent, fetch the app instance id for a waiting
 * thread or for a callback, send default parameters to the client, finish a job, or log an error
 * event. Most bodies reach the service through a ServiceOwner or ClientHolder slot, and several
 * first require the service thread via checkThread.
 */
package app.analytics.internal;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.AppInstanceIdCallback;
import com.google.android.gms.internal.measurement.DefaultEventParams;
import com.google.android.gms.internal.measurement.DefaultEventParamsBuilder;
import com.google.android.gms.internal.measurement.EditableEvent;
import com.google.android.gms.internal.measurement.EventEditingConfig;
import com.google.android.gms.internal.measurement.EventEditingEngine;
import com.google.android.gms.internal.measurement.EventEditingException;
import com.google.android.gms.internal.measurement.EventParam;
import com.google.android.gms.internal.measurement.EventParamBuilder;

import collection.ConfigMap;
import common.Preconditions;
import provider.EventEditingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class ServiceTask implements Runnable {

    // Selects which of the task bodies in run() is executed.
    public final int type;

    /**
     * Each case casts primary, secondary and extra to its own types, so a task built with slots
     * that don't match its type fails with ClassCastException when run.
     */
    public final Object primary;

    public final Object secondary;

    public final Object extra;

    /**
     * Stores the slots as given, with extra required to be a Parcelable. The other constructors
     * fix the type or put the holder into a different slot.
     */
    public ServiceTask(Object primary, Object secondary, Parcelable extra, int type) {
        this.type = type;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }

    /**
     * Builds a type 3 task: the event goes into extra and the app id into secondary, matching how
     * case 3 reads them.
     */
    public ServiceTask(ServiceOwner owner, Event event, String appId) {
        type = 3;
        this.primary = owner;
        this.extra = event;
        this.secondary = appId;
    }

    /**
     * The holder goes into extra, the slot that cases 5 and 6 read as a ClientHolder.
     */
    public ServiceTask(ClientHolder holder, Object primary, Object secondary, int type) {
        this.type = type;
        this.extra = holder;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Builds a type 7 task. Unlike the constructor above, the holder goes into secondary and the
     * bundle into extra, as case 7 expects.
     */
    public ServiceTask(ClientHolder holder, AppInfo primary, Bundle data) {
        type = 7;
        this.secondary = holder;
        this.primary = primary;
        this.extra = data;
    }

    @Override
    public final void run() {
        switch (type) {
            // Stores the default event parameters for appId: extras is sanitized, encoded as a
            // DefaultEventParams message and written to the default_event_params table.
            case 0: {
                ServiceOwner owner = (ServiceOwner) primary;
                String appId = (String) secondary;
                Bundle extras = (Bundle) extra;
                Database database = owner.service.database;
                MeasurementService.checkNotNull(database);
                database.beginBatch();
                database.endBatch();
                Components components = database.components;
                Preconditions.checkNotEmpty(appId);
                Preconditions.checkNotEmpty("dep");
                TextUtils.isEmpty("");
                EventParams sanitizedParams;
                // Null or empty extras still produce a row, holding a message with no params.
                if (extras == null || extras.isEmpty()) {
                    sanitizedParams = new EventParams(new Bundle());
                } else {
                    // Sanitizing works on a copy, so removals through the iterator below change
                    // the copy, not the caller's bundle.
                    Bundle paramsCopy = new Bundle(extras);
                    Iterator iterator = paramsCopy.keySet().iterator();
                    while (iterator.hasNext()) {
                        String paramName = (String) iterator.next();
                        // An entry is removed and logged if its name is null or cleanValue turns
                        // its value into null; otherwise putParam gets the cleaned value under the
                        // same name. For example, with keys a and b where b cleans to null, only a
                        // is stored.
                        if (paramName == null) {
                            Logger logger = components.logger;
                            Components.checkLogger(logger);
                            logger.errorLogger.log("Param name can't be null");
                            iterator.remove();
                        } else {
                            ParamsHelper paramsHelper = components.params;
                            Components.checkComponent(paramsHelper);
                            Object sanitizedValue = paramsHelper.cleanValue(paramsCopy.get(paramName), paramName);
                            if (sanitizedValue == null) {
                                Logger logger = components.logger;
                                Components.checkLogger(logger);
                                logger.warnLogger.logArg(components.names.formatName(paramName), "Param value can't be null");
                                iterator.remove();
                            } else {
                                ParamsHelper paramsHelper2 = components.params;
                                Components.checkComponent(paramsHelper2);
                                paramsHelper2.putParam(paramsCopy, paramName, sanitizedValue);
                            }
                        }
                    }
                    sanitizedParams = new EventParams(paramsCopy);
                }
                // Encoding reads the sanitized bundle, never the original extras.
                BaseBundle bundle = sanitizedParams.bundle;
                PayloadHelper payloads = database.service.payloads;
                MeasurementService.checkNotNull(payloads);
                DefaultEventParamsBuilder builder = DefaultEventParams.newBuilder();
                // The builder's instance is made writable before setTimestamp changes it directly
                // rather than through the builder.
                if (builder.isBuilt) {
                    builder.copyOnWrite();
                    builder.isBuilt = false;
                }
                // The stored message always carries timestamp 0.
                DefaultEventParams.setTimestamp(0L, (DefaultEventParams) builder.instance);
                // Each entry left after sanitizing becomes one EventParam named by its key, with
                // its value converted by addParam. Null-cleaned entries were removed above.
                Iterator extraIterator = bundle.keySet().iterator();
                while (extraIterator.hasNext()) {
                    String paramKey = (String) extraIterator.next();
                    EventParamBuilder paramBuilder = EventParam.newBuilder();
                    paramBuilder.setName(paramKey);
                    Object paramValue = bundle.get(paramKey);
                    Preconditions.checkNotNull(paramValue);
                    payloads.addParam(paramBuilder, paramValue);
                    builder.addParam(paramBuilder);
                }
                byte[] serialized = ((DefaultEventParams) builder.build()).toByteArray();
                Logger logger = components.logger;
                Components.checkLogger(logger);
                // The log line shows the app id and the size in bytes of the encoded message.
                logger.infoLogger.logArgs(components.names.formatAppId(appId), serialized.length, "Saving default event parameters, appId, data size");
                ContentValues values = new ContentValues();
                values.put("app_id", appId);
                values.put("parameters", serialized);
                // Neither a -1 result nor an SQLiteException leaves this method; both are only
                // logged, so the caller gets no sign of whether the row was stored.
                try {
                    // A conflicting row is replaced instead of failing the insert.
                    if (database.writableDatabase().insertWithOnConflict("default_event_params", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1L) {
                        Components.checkLogger(logger);
                        logger.errorLogger.logArg(Logger.sanitizeAppId(appId), "Failed to insert default event parameters (got -1). appId");
                    }
                } catch (SQLiteException sqliteException) {
                    Components.checkLogger(logger);
                    logger.errorLogger.logArgs(Logger.sanitizeAppId(appId), sqliteException, "Error storing default event parameters. appId");
                }
                return;
            }
            // primary is the owner, secondary a UserPropertyTask and extra the AppInfo. A task
            // whose property value is null goes to scheduleTask; any other goes to
            // scheduleTaskWithResult.
            case 1: {
                ServiceOwner owner1 = (ServiceOwner) primary;
                AppInfo appInfo = (AppInfo) extra;
                MeasurementService service = owner1.service;
                service.checkThread();
                UserPropertyTask task = (UserPropertyTask) secondary;
                if (task.property.value() == null) {
                    service.scheduleTask(task, appInfo);
                } else {
                    service.scheduleTaskWithResult(task, appInfo);
                }
                return;
            }
            // Forwards an event through the owner. Some _cmp events are renamed first. Then, if
            // the app has an editing config with rules and a loaded engine, that engine may edit
            // the event and add new ones.
            case 2: {
                ServiceOwner owner2 = (ServiceOwner) primary;
                MeasurementService serviceSecond = owner2.service;
                Event eventToLog = (Event) secondary;
                String eventName = eventToLog.name;
                EventParams eventParams = eventToLog.params;
                // A _cmp event whose _cis param is referrer broadcast or referrer API is forwarded
                // as _cmpx with the same params, origin and timestamp. Any other _cis value, or an
                // empty bundle, leaves the event as it is.
                if ("_cmp".equals(eventName) && eventParams != null) {
                    BaseBundle bundle = eventParams.bundle;
                    if (bundle.size() != 0) {
                        String strategy = bundle.getString("_cis");
                        if ("referrer broadcast".equals(strategy) || "referrer API".equals(strategy)) {
                            serviceSecond.logger().traceLogger.logArg(eventToLog.toString(), "Event has been filtered ");
                            // The renamed event replaces eventToLog, so everything after this,
                            // including eventName2, sees _cmpx.
                            eventToLog = new Event("_cmpx", eventToLog.params, eventToLog.origin, eventToLog.timestamp);
                        }
                    }
                }
                String eventName2 = eventToLog.name;
                AppInfo appInfoValue = (AppInfo) extra;
                Configs configsValue = serviceSecond.configs;
                PayloadHelper payloadsValue = serviceSecond.payloads;
                MeasurementService.checkNotNull(configsValue);
                String appIdValue = appInfoValue.packageName;
                // An empty package name, a missing config, or a config whose rules() is 0 all go
                // straight to the plain forward at the end.
                if (!TextUtils.isEmpty(appIdValue)) {
                    ConfigMap configMap = configsValue.configMap;
                    EventEditingEngine eventsMonitor = null;
                    // Configs are keyed by the AppInfo package name, and the engine is looked up
                    // in the store under the same key.
                    EventEditingConfig config = (EventEditingConfig) configMap.getOrDefault(appIdValue, null);
                    if (config != null && config.rules() != 0) {
                        serviceSecond.logger().infoLogger.logArg(appIdValue, "EES config found for");
                        Configs configOther = serviceSecond.configs;
                        MeasurementService.checkNotNull(configOther);
                        if (!TextUtils.isEmpty(appIdValue)) {
                            eventsMonitor = (EventEditingEngine) configOther.store.lookup(appIdValue);
                        }
                        if (eventsMonitor != null) {
                            EventEditingResult eventServiceResult = null;
                            boolean applied = false;
                            try {
                                // This reference is taken before apply() is called. Its modified and
                                // original fields are read only after the call returns true.
                                eventServiceResult = eventsMonitor.result;
                                MeasurementService.checkNotNull(payloadsValue);
                                // The engine gets a map built from a copy of the params bundle,
                                // not the bundle itself. It also gets the event name passed
                                // through ParamSanitizer, or the raw name when sanitize returns
                                // null.
                                HashMap parameters = PayloadHelper.bundleToMap(eventToLog.params.copyBundle(), true);
                                String eesEventTypeName = ParamSanitizer.sanitize(eventName2, ParamSanitizer.RESERVED_PREFIXES, ParamSanitizer.RESERVED_NAMES);
                                if (eesEventTypeName == null) {
                                    eesEventTypeName = eventName2;
                                }
                                applied = eventsMonitor.apply(new EditableEvent(eesEventTypeName, eventToLog.timestamp, parameters));
                            } catch (EventEditingException editingException) {
                                serviceSecond.logger().errorLogger.logArgs(appInfoValue.appId, eventName2, "EES error. appId, eventName");
                            }
                            // When the engine didn't apply, only the event itself is forwarded and
                            // extraEvents is never read.
                            if (!applied) {
                                serviceSecond.logger().infoLogger.logArg(eventName2, "EES was not applied to event");
                                owner2.forwardEvent(eventToLog, appInfoValue);
                                return;
                            }
                            // Exactly one of the edited and unedited events is forwarded: the
                            // modified event replaces the original only when the two differ.
                            if (!((EditableEvent) eventServiceResult.modified).equals((EditableEvent) eventServiceResult.original)) {
                                serviceSecond.logger().infoLogger.logArg(eventName2, "EES edited event");
                                MeasurementService.checkNotNull(payloadsValue);
                                owner2.forwardEvent(PayloadHelper.toEvent((EditableEvent) eventServiceResult.modified), appInfoValue);
                            } else {
                                owner2.forwardEvent(eventToLog, appInfoValue);
                            }
                            // Created events are forwarded after the main one, in list order; with
                            // two created events, the owner receives three forwards in total.
                            if (!eventServiceResult.extraEvents.isEmpty()) {
                                ArrayList listOfEvents = eventServiceResult.extraEvents;
                                int i = 0;
                                for (final int listSize = listOfEvents.size(); i < listSize; i++) {
                                    EditableEvent specialEvent = (EditableEvent) listOfEvents.get(i);
                                    serviceSecond.logger().infoLogger.logArg(specialEvent.name, "EES logging created event");
                                    MeasurementService.checkNotNull(payloadsValue);
                                    owner2.forwardEvent(PayloadHelper.toEvent(specialEvent), appInfoValue);
                                }
                            }
                            return;
                        }
                        // A config with rules but no loaded engine forwards the event unchanged.
                        serviceSecond.logger().infoLogger.logArg(appIdValue, "EES not loaded for");
                        owner2.forwardEvent(eventToLog, appInfoValue);
                        return;
                    }
                }
                owner2.forwardEvent(eventToLog, appInfoValue);
                return;
            }
            // Passes the event in extra and the app id in secondary to processEvent after
            // checkThread.
            case 3: {
                ServiceOwner owner3 = (ServiceOwner) primary;
                owner3.service.checkThread();
                owner3.service.processEvent((Event) extra, (String) secondary);
                return;
            }
            // Same shape as case 1 but with a ListenerTask: a null value goes to scheduleListener,
            // and any other value to scheduleListenerWithResult.
            case 4: {
                ServiceOwner owner4 = (ServiceOwner) primary;
                AppInfo appInfoFour = (AppInfo) extra;
                MeasurementService serviceFour = owner4.service;
                serviceFour.checkThread();
                ListenerTask taskFour = (ListenerTask) secondary;
                if (taskFour.value() == null) {
                    serviceFour.scheduleListener(taskFour, appInfoFour);
                } else {
                    serviceFour.scheduleListenerWithResult(taskFour, appInfoFour);
                }
                return;
            }
            // Fetches the app instance id into the AtomicReference in primary for a thread waiting
            // on that same reference. The body holds the reference's monitor, as notify requires.
            // The finally block wakes one waiting thread on every path, including a
            // RemoteException or any other thrown exception.
            case 5: {
                AtomicReference atomSecond = (AtomicReference) primary;
                synchronized (atomSecond) {
                    try {
                        ClientHolder holder = (ClientHolder) extra;
                        Components componentsSecond = holder.components;
                        // Consent is read from diagnostics when the task runs, not when it was
                        // built.
                        Diagnostics diagnostics = componentsSecond.diagnostics;
                        Components.checkComponent(diagnostics);
                        // With storage consent denied, the reference and both cached copies are
                        // set to null. With consent granted but no client, only an error is logged
                        // and the reference keeps its old value.
                        if (diagnostics.consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                            ClientHolder holderClient = (ClientHolder) extra;
                            AppInstanceIdClient idClient = holderClient.client;
                            if (idClient == null) {
                                Components componentsOther = holderClient.components;
                                Logger logger3 = componentsOther.logger;
                                Components.checkLogger(logger3);
                                logger3.errorLogger.log("Failed to get app instance id");
                            } else {
                                AppInfo appInfo1 = (AppInfo) secondary;
                                ((AtomicReference) primary).set(idClient.fetchAppInstanceId(appInfo1));
                                String appInstanceId = (String) ((AtomicReference) primary).get();
                                if (appInstanceId != null) {
                                    AppInstanceIdStore idStore = ((ClientHolder) extra).components.appInstanceIds;
                                    Components.checkStore(idStore);
                                    idStore.cachedAppInstanceId.set(appInstanceId);
                                    Components componentsNew = ((ClientHolder) extra).components;
                                    Diagnostics diagnosticsNew = componentsNew.diagnostics;
                                    Components.checkComponent(diagnosticsNew);
                                    diagnosticsNew.appInstanceIdCache.save(appInstanceId);
                                }
                                ((ClientHolder) extra).disconnect();
                            }
                        } else {
                            Logger deniedLogger = ((ClientHolder) extra).components.logger;
                            Components.checkLogger(deniedLogger);
                            deniedLogger.debugLogger.log("Analytics storage consent denied; will not get app instance id");
                            AppInstanceIdStore deniedStore = ((ClientHolder) extra).components.appInstanceIds;
                            Components.checkStore(deniedStore);
                            deniedStore.cachedAppInstanceId.set(null);
                            Diagnostics deniedDiagnostics = ((ClientHolder) extra).components.diagnostics;
                            Components.checkComponent(deniedDiagnostics);
                            deniedDiagnostics.appInstanceIdCache.save(null);
                            ((AtomicReference) primary).set(null);
                        }
                    } catch (RemoteException e) {
                        // A RemoteException is only logged: the reference keeps whatever it held
                        // and the client is not disconnected.
                        ClientHolder holder = (ClientHolder) extra;
                        Components components = holder.components;
                        Logger logger = components.logger;
                        Components.checkLogger(logger);
                        logger.errorLogger.logArg(e, "Failed to get app instance id");
                    } finally {
                        ((AtomicReference) primary).notify();
                    }
                }
                return;
            }
            // Makes the same decisions as case 5, but reports to the callback in secondary instead
            // of a shared reference. The finally block always calls onAppInstanceIdDone: with the
            // fetched id, or null when consent is denied, the client is missing, or the fetch
            // throws or returns null.
            case 6: {
                AppInfo appInfoSix = (AppInfo) primary;
                ClientHolder clientHolder = (ClientHolder) extra;
                AppInstanceIdCallback passCallback = (AppInstanceIdCallback) secondary;
                Components components12 = clientHolder.components;
                String appInstId = null;
                try {
                    Diagnostics diagnostics2 = components12.diagnostics;
                    Components.checkComponent(diagnostics2);
                    // Denied consent clears both cached ids without contacting the client, so
                    // nothing is disconnected on this path.
                    if (!diagnostics2.consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        Logger logger2 = components12.logger;
                        Components.checkLogger(logger2);
                        logger2.debugLogger.log("Analytics storage consent denied; will not get app instance id");
                        AppInstanceIdStore newComponentSecond = components12.appInstanceIds;
                        Components.checkStore(newComponentSecond);
                        newComponentSecond.cachedAppInstanceId.set(null);
                        Diagnostics newComponentThird = components12.diagnostics;
                        Components.checkComponent(newComponentThird);
                        newComponentThird.appInstanceIdCache.save(null);
                    } else {
                        AppInstanceIdClient returnedInstance = clientHolder.client;
                        if (returnedInstance == null) {
                            Logger logger3 = components12.logger;
                            Components.checkLogger(logger3);
                            logger3.errorLogger.log("Failed to get app instance id");
                        } else {
                            appInstId = returnedInstance.fetchAppInstanceId(appInfoSix);
                            if (appInstId != null) {
                                AppInstanceIdStore currentStore = components12.appInstanceIds;
                                Components.checkStore(currentStore);
                                currentStore.cachedAppInstanceId.set(appInstId);
                                Diagnostics currentDiag = components12.diagnostics;
                                Components.checkComponent(currentDiag);
                                currentDiag.appInstanceIdCache.save(appInstId);
                            }
                            clientHolder.disconnect();
                        }
                    }
                } catch (RemoteException sixRemoteException) {
                    Logger logger3 = components12.logger;
                    Components.checkLogger(logger3);
                    logger3.errorLogger.logArg(sixRemoteException, "Failed to get app instance id");
                } finally {
                    ParamsHelper paramsHelper = components12.params;
                    Components.checkComponent(paramsHelper);
                    paramsHelper.onAppInstanceIdDone(appInstId, passCallback);
                }
                return;
            }
            // Sends the bundle in extra with the AppInfo through the holder's client. A missing
            // client or a RemoteException is logged once and the bundle is not sent again.
            case 7: {
                AppInfo appInfoSeven = (AppInfo) primary;
                ClientHolder cHolderSeven = (ClientHolder) secondary;
                AppInstanceIdClient appIdClient = cHolderSeven.client;
                Components cpsSeven = cHolderSeven.components;
                if (appIdClient == null) {
                    Logger logger4 = cpsSeven.logger;
                    Components.checkLogger(logger4);
                    logger4.errorLogger.log("Failed to send default event parameters to service");
                    return;
                } else {
                    try {
                        appIdClient.sendDefaultParams((Bundle) extra, appInfoSeven);
                        return;
                    } catch (RemoteException excSeven) {
                        Logger loggerSeven = cpsSeven.logger;
                        Components.checkLogger(loggerSeven);
                        loggerSeven.errorLogger.logArg(excSeven, "Failed to send default event parameters to service");
                        return;
                    }
                }
            }
            // Logs the last upload request, then finishes the job: primary is a JobService whose
            // impl is a JobFinisher, secondary the Logger and extra the JobParameters.
            case 8: {
                ((Logger) secondary).infoLogger.log("AppMeasurementJobService processed last upload request.");
                ((JobFinisher) ((JobService) primary).impl).finishJob((JobParameters) extra);
                return;
            }
            // Turns the bundle in extra into an _err event with origin auto and processes it for
            // the app id in secondary; primary is a ServiceWorker.
            default: {
                ServiceWorker worker = (ServiceWorker) primary;
                MeasurementService service = worker.service;
                ParamsHelper paramsHelper = service.getParams();
                Bundle extras = (Bundle) extra;
                service.clock().getClass();
                // The event timestamp is the wall-clock time from System.currentTimeMillis.
                long now = System.currentTimeMillis();
                Event event = paramsHelper.createEvent("_err", extras, "auto", now, false);
                Preconditions.checkNotNull(event);
                service.processEvent(event, (String) secondary);
                return;
            }
        }
    }
}
