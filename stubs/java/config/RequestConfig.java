// Stand-in for the bundled SDK's RequestConfig type: only its name is used.
package config;

public interface RequestConfig {
}
