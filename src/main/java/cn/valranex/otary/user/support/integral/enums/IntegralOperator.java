/*
 * Two score directions, each holding a one-character sign that getOperator hands to the
 * indicators' score updates.
 */
package cn.valranex.otary.user.support.integral.enums;

/**
 * 积分操作
 */
public enum IntegralOperator {


    /**
     * 增加
     */
    ADD("+"),
    /**
     * 减少
     */
    REDUCE("-");


    private String operator;

    IntegralOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }}
