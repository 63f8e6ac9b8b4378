/*
 * Row of sys_user_oauth2 linking user uid to an account on a third-party platform by openId. It
 * keeps profile fields copied from that platform.
 */
package cn.valranex.otary.user.domain.entity;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import tk.mybatis.mapper.annotation.KeySql;

/**
 * 用户第三方认证绑定实体
 */
@Data
@Table(name = "sys_user_oauth2")
public class SysUserOauth2 {

    /**
     * The id is filled in from the generated key after insert.
     */
    @Id
    @KeySql(useGeneratedKeys = true)
    private Long id;
    private Long uid;
    /**
     * Oauth2Platform 的名称
     */
    private String platform;
    private String openId;
    private String username;
    private String nickname;
    private String gender;
    private String description;
    private String avatarUrl;
    /**
     * 第三方用户信息原文(JSON)
     */
    private String backup;
}
