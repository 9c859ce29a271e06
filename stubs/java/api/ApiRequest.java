// Stand-in for the bundled SDK's ApiRequest type: only its name is used.
package api;

public interface ApiRequest {
}
