/*
 * Lombok @Data generates accessors, equals, hashCode and toString for the three fields read from
 * state JSON such as {"type":"NEW","from":"web"}.
 */
package cn.valranex.otary.user.modules.oauth.domain.vo;

import cn.valranex.otary.user.modules.oauth.constants.enums.Oauth2Type;

import lombok.Data;

/**
 * 第三方认证的 state 参数(JSON)
 */
@Data
public class Oauth2State {

    private Oauth2Type type;
    /**
     * 来源页面
     */
    private String from;
    /**
     * 服务端为绑定签发的一次性随机数
     */
    private String nonce;
}
