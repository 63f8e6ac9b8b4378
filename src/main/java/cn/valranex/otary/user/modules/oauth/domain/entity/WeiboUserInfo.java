/*
 * Weibo profile read from JSON with unknown fields ignored; from is inherited from OauthUserInfo.
 */
package cn.valranex.otary.user.modules.oauth.domain.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 微博用户信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeiboUserInfo extends OauthUserInfo {

    /**
     * idstr carries the user id as a string.
     */
    private String idstr;
    /**
     * The JsonProperty annotations bind Weibo's snake-case names onto camel-case fields.
     */
    @JsonProperty("screen_name")
    private String screenName;
    private String name;
    private String gender;
    @JsonProperty("avatar_large")
    private String avatarLarge;
    private String description;
}
