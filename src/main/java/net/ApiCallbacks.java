package net;

/**
 * Callback types of the API requests.
 */
public class ApiCallbacks {

    /** Gets the URL of the request and its answer, on the main thread. */
    public interface ApiCallback {
        /**
         * Network and parse failures also arrive here, as code -1.
         */
        void onResponse(String url, ApiResponse response);
    }
}
