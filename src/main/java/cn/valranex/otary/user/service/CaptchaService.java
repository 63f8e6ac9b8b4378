/*
 * Contract for sending a captcha code to an account and checking it later. validate answers with a
 * boolean, check throws BadCaptchaCodeException on a wrong code, and checkAndCreateToken checks
 * and then issues a TokenPair.
 */
package cn.valranex.otary.user.service;

import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;
import cn.valranex.otary.user.domain.dto.request.CaptchaSendRequest;
import cn.valranex.otary.user.domain.dto.request.CaptchaValidateRequest;
import cn.valranex.otary.user.excpetion.BadCaptchaCodeException;

public interface CaptchaService {

  void send(CaptchaSendRequest captchaSendRequest) throws Exception;

  boolean validate(String account, String code);

  void check(String account, String code) throws BadCaptchaCodeException;

  TokenPair checkAndCreateToken(CaptchaValidateRequest validateRequest) throws BadCaptchaCodeException;
}
