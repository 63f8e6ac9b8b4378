// Stand-in for the toolkit's JoinPointWrapper: helpers around an intercepted method call.
package cn.valranex.toolkit.spring.aop;

import cn.valranex.toolkit.spring.http.HttpHolder;
import cn.valranex.toolkit.spring.http.RequestKit;

import java.lang.annotation.Annotation;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

public class JoinPointWrapper {

    private final ProceedingJoinPoint joinPoint;

    public JoinPointWrapper(ProceedingJoinPoint joinPoint) {
        this.joinPoint = joinPoint;
    }

    /**
     * Client address of the current request.
     */
    public String getClientIp() {
        return RequestKit.getClientIp(HttpHolder.getRequest());
    }

    /**
     * The given annotation of the intercepted method, or null when it has none.
     */
    public <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        return signature.getMethod().getAnnotation(annotationClass);
    }
}
