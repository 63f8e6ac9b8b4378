/*
 * QQ profile read from JSON with unknown fields ignored; ret and msg report the lookup status, and
 * from comes from OauthUserInfo.
 */
package cn.valranex.otary.user.modules.oauth.domain.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * QQ 用户信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class QqUserInfo extends OauthUserInfo {

    /**
     * 返回码, 0 为成功
     */
    private Integer ret;
    private String msg;
    private String nickname;
    /**
     * 40x40 的 QQ 头像地址, 字段名与 QQ 接口一致
     */
    private String figureurl_qq_1;
}
