/*
 * Template for score indicators: process reads the subclass's score, module and operator, writes a
 * log row, then calls the subclass's updateUserScore to change the stored total. Subclasses supply
 * those three values and choose which score field to update.
 */
package cn.valranex.otary.user.support.integral.indicator.core;

import cn.valranex.otary.user.domain.entity.SysUserIntegralLog;
import cn.valranex.otary.user.service.SysUserIntegralLogService;
import cn.valranex.otary.user.service.SysUserIntegralService;
import cn.valranex.otary.user.support.integral.enums.IntegralModule;
import cn.valranex.otary.user.support.integral.enums.IntegralOperator;

/**
 * 抽象积分指示器
 */
public abstract class AbstractIntegralScoreIndicator implements IntegralScoreIndicator {

    /**
     * 用户积分业务层
     */
    protected SysUserIntegralService userIntegralService;
    /**
     * 用户积分业务日志层
     */
    protected SysUserIntegralLogService userIntegralLogService;

    public AbstractIntegralScoreIndicator(SysUserIntegralService userIntegralService, SysUserIntegralLogService userIntegralLogService) {
        this.userIntegralService = userIntegralService;
        this.userIntegralLogService = userIntegralLogService;
    }

    @Override
    public void process(Long userId) {

        Integer score = getScore();
        IntegralModule module = getModule();
        IntegralOperator operator = getOperator();
        // 1. 保存日志信息
        SysUserIntegralLog userIntegralLog = new SysUserIntegralLog();
        userIntegralLog.setUid(userId);
        userIntegralLog.setScore(score);
        // The log stores enum names such as AD_VIEW and ADD, not the "+" sign the score update
        // receives.
        userIntegralLog.setModule(module.name());
        userIntegralLog.setOperator(operator.name());
        // The log row is written first, and nothing here undoes it if updateUserScore then fails.
        userIntegralLogService.insert(userIntegralLog);
        // 2. 更新用户积分信息
        updateUserScore(userId);

    }

    /**
     * 更新用户积分信息
     *
     * @param userId 用户标识
     */
    protected abstract void updateUserScore(Long userId);

}
