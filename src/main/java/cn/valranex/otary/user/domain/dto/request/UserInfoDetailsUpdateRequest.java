/*
 * Editable profile fields: display name, sex and signature.
 */
package cn.valranex.otary.user.domain.dto.request;

import lombok.Data;

/**
 * 用户详细信息更新请求
 */
@Data
public class UserInfoDetailsUpdateRequest {

    private String nickName;
    private String sex;
    private String signature;
}
