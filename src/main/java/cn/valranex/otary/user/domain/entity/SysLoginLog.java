/*
 * One row of sys_login_log. It records the user, the IP and source page, the client details, the
 * result code and message, and the time taken.
 */
package cn.valranex.otary.user.domain.entity;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import tk.mybatis.mapper.annotation.KeySql;

/**
 * 用户登录日志实体
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "sys_login_log")
public class SysLoginLog {

    /**
     * The id is filled in from the database's generated key after insert.
     */
    @Id
    @KeySql(useGeneratedKeys = true)
    private Long id;
    private Long userId;
    private String userName;
    private String loginIp;
    private Date loginTime;
    private String fromUrl;
    private String browser;
    private String os;
    private String userAgent;
    /**
     * 登录类型, LoginLogType 的名称
     */
    private String type;
    /**
     * 耗时(毫秒)
     */
    private Long cost;
    /**
     * code and msg record the outcome of the attempt.
     */
    private Integer code;
    private String msg;
}
