/*
 * Selects the score indicator for a module from every IntegralScoreIndicator bean that Spring
 * injects, by comparing each bean's getModule result.
 */
package cn.valranex.otary.user.support.integral.factory;

import cn.valranex.otary.user.support.integral.enums.IntegralModule;
import cn.valranex.otary.user.support.integral.indicator.core.IntegralScoreIndicator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 积分处理器工厂
 */
@Component
public class IntegralScoreIndicatorFactory {

    @Autowired
    private List<IntegralScoreIndicator> integralScoreIndicators;

    /**
     * 根据模块获取实例
     *
     * @param integralModule 积分模块枚举
     * @return 积分处理器
     */
    public IntegralScoreIndicator getInstance(IntegralModule integralModule) {
        // The first match in list order wins if two beans report the same module.
        for (IntegralScoreIndicator integralScoreIndicator : integralScoreIndicators) {
            if (integralScoreIndicator.getModule() == integralModule) {
                return integralScoreIndicator;
            }
        }
        // With no matching bean the result is null, so callers must check it.
        return null;
    }
}
