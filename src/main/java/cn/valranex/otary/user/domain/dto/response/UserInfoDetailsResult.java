package cn.valranex.otary.user.domain.dto.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户详细信息(不含密码)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserInfoDetailsResult extends UserDTO {

    /**
     * 是否已设置密码
     */
    private Boolean hasPassword;
}
