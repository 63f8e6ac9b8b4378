/*
 * accountExist tells the client how to read the untyped info field.
 */
package cn.valranex.otary.user.domain.dto.response;

import lombok.Data;

/**
 * 第三方认证回调结果: 账号已存在时 info 为 TokenPair, 否则为待创建的用户信息
 */
@Data
public class Oauth2Result {

    private Boolean accountExist;
    private Object info;
}
