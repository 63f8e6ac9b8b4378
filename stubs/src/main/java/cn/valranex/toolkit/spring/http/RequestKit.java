// Stand-in for the toolkit's RequestKit: finds the client address of a request behind proxies.
package cn.valranex.toolkit.spring.http;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class RequestKit {

    private static final String UNKNOWN = "unknown";

    private RequestKit() {
    }

    /**
     * First address of X-Forwarded-For, else X-Real-IP, else the remote address.
     */
    public static String getClientIp(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwardedFor)) {
            String first = forwardedFor.split(",")[0].trim();
            if (isKnown(first)) {
                return first;
            }
        }
        String realIp = request.getHeader("X-Real-IP");
        if (isKnown(realIp)) {
            return realIp.trim();
        }
        return request.getRemoteAddr();
    }

    private static boolean isKnown(String ip) {
        return StringUtils.isNotBlank(ip) && !UNKNOWN.equalsIgnoreCase(ip.trim());
    }
}
