// Stand-in for the bundled transport library's uploader: keeps what it was built from.
package app.remote;

public class Uploader {
    public final java.util.concurrent.Executor executor;
    public final scheduler.SchedulerConfig scheduler;
    public final config.RequestConfig config;
    public final store.ConfigStore store;
    public final factory.ServiceFactory factory;

    public Uploader(java.util.concurrent.Executor executor, scheduler.SchedulerConfig scheduler, config.RequestConfig config, store.ConfigStore store, factory.ServiceFactory factory) {
        this.executor = executor;
        this.scheduler = scheduler;
        this.config = config;
        this.store = store;
        this.factory = factory;
    }
}
