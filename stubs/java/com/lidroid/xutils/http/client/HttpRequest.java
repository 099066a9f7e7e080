// Stand-in for the xUtils library (not served by any registry), for this project: the request
// methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT
    }
}
