// Stand-in for the xUtils library (not served by any registry), for this project: query
// parameters, headers and the body entity of one request.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class RequestParams {
    final List<String[]> headers = new ArrayList<String[]>();
    private final StringBuilder query = new StringBuilder();
    HttpEntity bodyEntity;

    public void addQueryStringParameter(String name, String value) {
        try {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    String appendQuery(String url) {
        return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
    }
}
