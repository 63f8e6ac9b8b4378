/*
 * One row of sys_user_integral_log per score entry for user uid, tagged with a module name and an
 * operator name.
 */
package cn.valranex.otary.user.domain.entity;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import tk.mybatis.mapper.annotation.KeySql;

/**
 * 用户积分日志实体
 */
@Data
@Table(name = "sys_user_integral_log")
public class SysUserIntegralLog {

    /**
     * The id is filled in from the generated key after insert.
     */
    @Id
    @KeySql(useGeneratedKeys = true)
    private Long id;
    private Long uid;
    /**
     * IntegralModule 的名称
     */
    private String module;
    /**
     * IntegralOperator 的名称
     */
    private String operator;
    private Integer score;
}
