/*
 * Feign client exposing the message service's EmailApi; an empty url falls back to lookup by
 * service name.
 */
package cn.valranex.otary.user.feign;

import cn.valranex.otary.message.modules.email.api.EmailApi;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient(value = "${otary.services.message.name}", url = "${otary.services.message.url:}")
public interface EmailFeignClient extends EmailApi {
}
