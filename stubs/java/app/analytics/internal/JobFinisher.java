// Stand-in for the bundled measurement SDK's job finisher.
package app.analytics.internal;

public interface JobFinisher {
    void finishJob(android.app.job.JobParameters params);
}
