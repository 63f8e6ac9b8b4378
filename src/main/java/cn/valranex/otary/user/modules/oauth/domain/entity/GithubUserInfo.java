/*
 * GitHub profile read from JSON; unknown fields are ignored, and from is inherited from
 * OauthUserInfo.
 */
package cn.valranex.otary.user.modules.oauth.domain.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * GitHub 用户信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GithubUserInfo extends OauthUserInfo {

    /**
     * id is declared as a String, so a numeric id in the JSON is bound as text.
     */
    private String id;
    private String login;
    private String name;
    private String email;
    @JsonProperty("avatar_url")
    private String avatarUrl;
    private String bio;
}
