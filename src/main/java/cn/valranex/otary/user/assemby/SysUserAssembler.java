/*
 * Builds SysUser entities from registration, profile and avatar requests, and turns stored users
 * into profile results and authenticated user details, with the injected Dozer mapper copying the
 * fields. Registration also encodes the password with the shared PasswordEncoder bean. Profile
 * updates take the user id from the current token user. The profile result reports only whether a
 * password exists.
 */
package cn.valranex.otary.user.assemby;

import cn.valranex.otary.common.modules.jwt.context.TokenUserHolder;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.user.domain.dto.request.RegisterRequest;
import cn.valranex.otary.user.domain.dto.request.UserAvatarUpdateRequest;
import cn.valranex.otary.user.domain.dto.request.UserInfoDetailsUpdateRequest;
import cn.valranex.otary.user.domain.dto.response.UserInfoDetailsResult;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.support.auth.password.encoder.PasswordEncoder;

import com.github.dozermapper.core.Mapper;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用户 组装类
 */
@Component
public class SysUserAssembler {

    @Autowired
    private Mapper mapper;
    /**
     * Used by the registration toEntity, where the encoded value replaces the plain password that
     * the mapper copied from the request.
     */
    @Autowired
    private PasswordEncoder passwordEncoder;

    /**
     * RegisterRequest 转 User
     *
     * @param registerRequest 注册请求DTO
     */
    public SysUser toEntity(RegisterRequest registerRequest) {
        // 映射
        SysUser sysUser = mapper.map(registerRequest, SysUser.class);
        // 密码加密
        sysUser.setPassword(passwordEncoder.encode(registerRequest.getPassword()));
        // 返回
        return sysUser;
    }

    /**
     * User 转 UserDTO
     *
     * @param sysUser 用户实体
     */
    public UserInfoDetailsResult toInfoDetails(SysUser sysUser) {
        // hasPassword is set after mapping: a null, empty or whitespace-only password gives false,
        // and any other value gives true.
        UserInfoDetailsResult userDetail = mapper.map(sysUser, UserInfoDetailsResult.class);
        // 只返回是否有密码，不返回密码内容
        userDetail.setHasPassword(StringUtils.isNotBlank(sysUser.getPassword()));
        // 返回
        return userDetail;
    }

    /**
     * User 转 UserDetails
     *
     * @param sysUser 用户实体
     */
    public AuthenticatedUserDetails toUserDetails(SysUser sysUser) {
        return mapper.map(sysUser, AuthenticatedUserDetails.class);
    }

    /**
     * UserDetailsUpdate 转 User
     *
     * @param request 用户详细信息更新Request
     */
    public SysUser toEntity(UserInfoDetailsUpdateRequest request) {
        SysUser sysUser = mapper.map(request, SysUser.class);
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        // Replaces any user id copied from the request with the id of the user in TokenUserHolder,
        // so the entity always targets the caller's own record.
        sysUser.setUserId(userDetails.getUserId());
        return sysUser;
    }

    /**
     * 将用户头像更新请求对象，转换成为用户实体
     *
     * @param request 用户头像更新请求
     * @return 用户实体
     */
    public SysUser toEntity(UserAvatarUpdateRequest request) {
        // Unlike the profile update, no user id is set here, so the entity holds only what the
        // mapper copies from the request.
        return mapper.map(request, SysUser.class);
    }
}
