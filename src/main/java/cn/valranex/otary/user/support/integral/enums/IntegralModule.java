package cn.valranex.otary.user.support.integral.enums;

/**
 * 积分模块
 */
public enum IntegralModule {
    /**
     * 广告浏览
     */
    AD_VIEW,
    /**
     * 注册
     */
    REGISTER,
    /**
     * 福币,业务操作
     */
    FU_COIN
}
