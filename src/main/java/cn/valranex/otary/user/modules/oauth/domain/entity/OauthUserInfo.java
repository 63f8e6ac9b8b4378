package cn.valranex.otary.user.modules.oauth.domain.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 第三方平台用户信息基类
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OauthUserInfo {

    /**
     * 来源页面
     */
    private String from;
}
