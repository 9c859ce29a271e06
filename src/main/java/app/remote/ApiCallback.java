/*
 * Defines the single callback that receives a request, its response and the component involved.
 */
package app.remote;

import api.ApiRequest;
import api.ApiResponse;

import app.messaging.AppComponent;

public interface ApiCallback {
    void onResponse(ApiRequest request, ApiResponse response, AppComponent component);
}
