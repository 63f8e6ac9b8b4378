package cn.valranex.otary.user.support.integral.indicator.core;

import cn.valranex.otary.user.support.integral.enums.IntegralModule;
import cn.valranex.otary.user.support.integral.enums.IntegralOperator;

/**
 * 积分指示器
 */
public interface IntegralScoreIndicator {

    /**
     * 处理
     *
     * @param userId 用户标识
     */
    void process(Long userId);

    /**
     * 获取积分数量
     *
     * @return 积分数量
     */
    Integer getScore();

    /**
     * 获取积分模块
     *
     * @return 积分模块
     */
    IntegralModule getModule();

    /**
     * 获取积分操作
     *
     * @return 积分操作
     */
    IntegralOperator getOperator();
}
