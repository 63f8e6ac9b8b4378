/*
 * Pairs a SysUser with its SysUserOauth2 binding in one request object; Lombok @Data generates the
 * accessors.
 */
package cn.valranex.otary.user.modules.oauth.domain.dto.request;

import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import lombok.Data;

@Data
public class Oauth2UserCreateRequest {
	private SysUser user;
	private SysUserOauth2 userOauth2;
}
