// Stand-in for the toolkit's HttpHolder: gives the current request from Spring's RequestContextHolder.
package cn.valranex.toolkit.spring.http;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class HttpHolder {

    private HttpHolder() {
    }

    /**
     * The request bound to the current thread, or null outside of a request.
     */
    public static HttpServletRequest getRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }
}
