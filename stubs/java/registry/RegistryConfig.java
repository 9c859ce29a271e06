// Stand-in for the bundled component registry's config type: only its name is used.
package registry;

public class RegistryConfig {
}
