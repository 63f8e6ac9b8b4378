/*
 * Grants ten points with ADD on registration: the inherited process logs a REGISTER entry, then
 * updateUserScore applies the change.
 */
package cn.valranex.otary.user.support.integral.indicator;

import cn.valranex.otary.user.service.SysUserIntegralLogService;
import cn.valranex.otary.user.service.SysUserIntegralService;
import cn.valranex.otary.user.support.integral.enums.IntegralModule;
import cn.valranex.otary.user.support.integral.enums.IntegralOperator;
import cn.valranex.otary.user.support.integral.indicator.core.AbstractIntegralScoreIndicator;

import org.springframework.stereotype.Component;

/**
 * 注册积分指示器
 */
@Component
public class RegisterIntegralScoreIndicator extends AbstractIntegralScoreIndicator {

    public RegisterIntegralScoreIndicator(SysUserIntegralService userIntegralService, SysUserIntegralLogService userIntegralLogService) {
        super(userIntegralService, userIntegralLogService);
    }

    @Override
    protected void updateUserScore(Long userId) {
        // Targets updateBsScore rather than the ad score, passing "+" and 10.
        userIntegralService.updateBsScore(userId, getOperator().getOperator(), getScore());
    }

    @Override
    public Integer getScore() {
        // The same value feeds both the log row and the score update, so they stay equal.
        return 10;
    }

    @Override
    public IntegralModule getModule() {
        return IntegralModule.REGISTER;
    }

    @Override
    public IntegralOperator getOperator() {
        return IntegralOperator.ADD;
    }
}
