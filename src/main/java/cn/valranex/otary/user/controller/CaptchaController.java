/*
 * Exposes captcha endpoints that delegate to CaptchaService: sending a code, checking an account
 * and code pair, and checking a code and then returning a token pair.
 */
package cn.valranex.otary.user.controller;

import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;
import cn.valranex.otary.user.domain.dto.request.CaptchaSendRequest;
import cn.valranex.otary.user.domain.dto.request.CaptchaValidateRequest;
import cn.valranex.otary.user.service.CaptchaService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "验证码API")
@RestController
@RequestMapping("/captcha")
public class CaptchaController {

    @Autowired
    private CaptchaService captchaService;

    @ApiOperation(value = "发送验证码")
    @PostMapping("/send")
    public void sendCaptcha(@Validated @RequestBody CaptchaSendRequest request) throws Exception {
        captchaService.send(request);
    }

    @ApiOperation(value = "校验验证码")
    @PostMapping("/validate")
    public boolean validate(@RequestBody CaptchaValidateRequest request) {
        // Only account and code are taken from the request, and the service's boolean becomes the
        // response body.
        return captchaService.validate(request.getAccount(), request.getCode());
    }

    @ApiOperation(value = "校验验证码并返回Token")
    @PostMapping("/checkAndCreateToken")
    public TokenPair checkAndCreateToken(@RequestBody CaptchaValidateRequest request) {
        return captchaService.checkAndCreateToken(request);
    }
}
