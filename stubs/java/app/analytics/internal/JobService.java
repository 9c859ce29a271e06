// Stand-in for the bundled measurement SDK's upload job service: the object that finishes its jobs.
package app.analytics.internal;

public class JobService {
    public Object impl;
}
