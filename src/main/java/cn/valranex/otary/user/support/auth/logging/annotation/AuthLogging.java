/*
 * Marks methods whose calls the auth logging aspect records as login log entries; type supplies
 * the stored category name and the text of the success message.
 */
package cn.valranex.otary.user.support.auth.logging.annotation;

import cn.valranex.otary.user.constants.enums.LoginLogType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 需要记录日志的鉴权操作
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
public @interface AuthLogging {

	LoginLogType type();
}
