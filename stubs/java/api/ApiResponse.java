// Stand-in for the bundled SDK's ApiResponse type: only its name is used.
package api;

public interface ApiResponse {
}
