/*
 * Holds the new avatar value for a user's profile.
 */
package cn.valranex.otary.user.domain.dto.request;

import lombok.Data;

/**
 * 用户头像更新请求
 */
@Data
public class UserAvatarUpdateRequest {

    private String avatar;
}
