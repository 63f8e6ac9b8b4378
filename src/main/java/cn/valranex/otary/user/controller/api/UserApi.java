/*
 * Internal REST endpoints for other services: adding ad-view score, raising or lowering a user's
 * fu-coin balance, and reading a user record. Each handler delegates to the score indicator
 * factory or SysUserService inside a try block. Any exception becomes ApiResult.fail carrying the
 * exception message, so callers always get an ApiResult body rather than an error thrown out of
 * the handler.
 */
package cn.valranex.otary.user.controller.api;

import cn.valranex.otary.common.controller.BaseController;
import cn.valranex.otary.common.domain.entity.ApiResult;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.service.SysUserService;
import cn.valranex.otary.user.support.integral.enums.IntegralModule;
import cn.valranex.otary.user.support.integral.factory.IntegralScoreIndicatorFactory;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 仅供内部调用的 User API
 *
 */
@ApiIgnore
@RestController
@RequestMapping("/internal-api/users")
public class UserApi extends BaseController {

    @Autowired
    private IntegralScoreIndicatorFactory integralScoreIndicatorFactory;

    @Autowired
    private SysUserService userService;

    /**
     * Looks up the AD_VIEW indicator from the factory and runs its process step for the user; the
     * path variable is the only input.
     */
    @PutMapping("/{userId}/score/ad/increase")
    public ApiResult increaseAdScore(@PathVariable Long userId) {
        try {
            integralScoreIndicatorFactory.getInstance(IntegralModule.AD_VIEW).process(userId);
            return ApiResult.success();
        } catch (Exception e) {
            return ApiResult.fail(e.getMessage());
        }
    }

    @PutMapping("/{userId}/fu-coin/increase")
    public ApiResult increaseFuCoin(@PathVariable Long userId, BigDecimal coins) {
        try {
            userService.increaseFuCoin(userId, coins);
            return ApiResult.success();
        } catch (Exception e) {
            return ApiResult.fail(e.getMessage());
        }
    }

    @PutMapping("/{userId}/fu-coin/decrease")
    public ApiResult decreaseFuCoin(@PathVariable Long userId, BigDecimal coins) {
        try {
            userService.decreaseFuCoin(userId, coins);
            return ApiResult.success();
        } catch (Exception e) {
            return ApiResult.fail(e.getMessage());
        }
    }

    @GetMapping("/{userId}")
    public ApiResult getUserInfo(@PathVariable("userId") Long userId) {
        try {
            SysUser user = userService.findById(userId);
            return ApiResult.success(user);
        } catch (Exception e) {
            return ApiResult.fail(e.getMessage());
        }
    }
}
