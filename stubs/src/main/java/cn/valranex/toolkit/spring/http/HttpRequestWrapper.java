// Stand-in for the toolkit's HttpRequestWrapper: small read helpers around an HttpServletRequest.
package cn.valranex.toolkit.spring.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

public class HttpRequestWrapper {

    private final HttpServletRequest request;

    /**
     * Keeps the request only; the body is read by getBodyString, not here.
     */
    public HttpRequestWrapper(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public String getParameter(String name) {
        return request.getParameter(name);
    }

    public String getUserAgent() {
        return request.getHeader("User-Agent");
    }

    /**
     * Reads the request body as UTF-8 text.
     */
    public String getBodyString() throws IOException {
        try (InputStream in = request.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
