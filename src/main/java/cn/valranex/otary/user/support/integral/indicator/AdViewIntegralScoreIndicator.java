/*
 * Grants one point with ADD for each ad view: the inherited process writes a log row for AD_VIEW,
 * then updateUserScore applies the change.
 */
package cn.valranex.otary.user.support.integral.indicator;

import cn.valranex.otary.user.service.SysUserIntegralLogService;
import cn.valranex.otary.user.service.SysUserIntegralService;
import cn.valranex.otary.user.support.integral.enums.IntegralModule;
import cn.valranex.otary.user.support.integral.enums.IntegralOperator;
import cn.valranex.otary.user.support.integral.indicator.core.AbstractIntegralScoreIndicator;

import org.springframework.stereotype.Component;

/**
 * 广告积分指示器
 */
@Component
public class AdViewIntegralScoreIndicator extends AbstractIntegralScoreIndicator {

    public AdViewIntegralScoreIndicator(SysUserIntegralService userIntegralService, SysUserIntegralLogService userIntegralLogService) {
        super(userIntegralService, userIntegralLogService);
    }


    @Override
    public Integer getScore() {
        return 1;
    }

    @Override
    public IntegralModule getModule() {
        return IntegralModule.AD_VIEW;
    }

    @Override
    public IntegralOperator getOperator() {
        return IntegralOperator.ADD;
    }

    @Override
    protected void updateUserScore(Long userId) {
        // Passes "+" and 1 to the ad score field; this is the ad-score counterpart of the register
        // indicator's updateBsScore call, and switching getOperator to REDUCE would turn it into a
        // deduction.
        userIntegralService.updateAdScore(userId, getOperator().getOperator(), getScore());
    }
}
