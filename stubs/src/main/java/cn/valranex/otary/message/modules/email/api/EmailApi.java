// Stand-in for the otary message service's EmailApi; EmailFeignClient extends it and Feign reads its mappings.
package cn.valranex.otary.message.modules.email.api;

import cn.valranex.otary.common.domain.entity.ApiResult;
import cn.valranex.otary.message.modules.email.domain.dto.request.TextEmailRequest;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

public interface EmailApi {

    /**
     * Sends a plain text email.
     */
    @PostMapping("/emails/text")
    ApiResult sendTextEmail(@RequestBody TextEmailRequest request);
}
