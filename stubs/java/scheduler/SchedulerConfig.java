// Stand-in for the bundled SDK's SchedulerConfig type: only its name is used.
package scheduler;

public interface SchedulerConfig {
}
