// Stand-in for the bundled measurement SDK's per-app config cache: a plain map.
package collection;

public class ConfigMap<K, V> extends java.util.HashMap<K, V> {
}
