// Stand-in for the bundled SDK's ConfigStore type: only its name is used.
package store;

public interface ConfigStore {
}
