/*
 * Contract for the user account service. It covers lookups by user name, email, id or OpenID and
 * provider; login, registration, logout and token refresh; profile, avatar, email, password and
 * settings changes; coin balance changes; and paged listing with enable and disable. Several
 * operations come in pairs: one form returns AuthenticatedUserDetails and the other form returns a
 * TokenPair.
 */
package cn.valranex.otary.user.service;

import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;
import cn.valranex.otary.user.domain.dto.request.MyPasswordChangeRequest;
import cn.valranex.otary.user.domain.dto.request.RegisterRequest;
import cn.valranex.otary.user.domain.dto.request.UserAvatarUpdateRequest;
import cn.valranex.otary.user.domain.dto.request.UserEmailChangeRequest;
import cn.valranex.otary.user.domain.dto.request.UserInfoDetailsUpdateRequest;
import cn.valranex.otary.user.domain.dto.request.UserPasswordChangeRequest;
import cn.valranex.otary.user.domain.dto.request.UserRequest;
import cn.valranex.otary.user.domain.dto.response.UserDTO;
import cn.valranex.otary.user.domain.dto.response.UserInfoDetailsResult;
import cn.valranex.otary.user.domain.dto.response.UserOauth2Result;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.otary.user.support.auth.exception.AuthenticationUserException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface SysUserService {

  /**
   * Deprecated, so the compiler warns at each call site.
   */
  @Deprecated
  SysUser findByUserNameAndPassword(String userName, String password);

  /**
   * The findOne forms return a single SysUser, while the plural find forms return every match as a
   * list.
   */
  SysUser findOneByUserName(String userName);

  SysUser findOneByUserNameOrEmail(String account);

  SysUser findById(Long id);

  List<SysUser> findByUserNameOrEmail(String account);

  List<SysUser> findByEmail(String email);

  SysUser findOneByEmail(String email);

  List<SysUser> findByUserName(String userName);

  /**
   * Both login forms take only the servlet request, so any credentials must come from it.
   */
  AuthenticatedUserDetails login(HttpServletRequest request);

  TokenPair loginForToken(HttpServletRequest request);

  TokenPair createUserToken(Long id);

  AuthenticatedUserDetails register(RegisterRequest registerRequest);

  TokenPair registerForToken(RegisterRequest registerRequest);

  /**
   * The check methods throw AuthenticationUserException where their is counterparts return a
   * boolean, so a caller can either fail fast or branch.
   */
  void checkUserNameOccupied(String userName) throws AuthenticationUserException;

  boolean isUserNameOccupied(String userName);

  void checkEmailOccupied(String email) throws AuthenticationUserException;

  boolean isEmailOccupied(String email);

  /**
   * getUserInfo and getUserInfoDetails take no user id, so the user comes from state outside their
   * arguments.
   */
  AuthenticatedUserDetails getUserInfo();

  void logout(HttpServletRequest request);

  UserInfoDetailsResult getUserInfoDetails();

  TokenPair updateUserInfoDetails(UserInfoDetailsUpdateRequest updateRequest);

  void updateUserAvatar(UserAvatarUpdateRequest updateRequest);

  TokenPair refreshToken(String token);

  void updateByPrimaryKeySelective(SysUser user);

  /**
   * Settings arrive as a free-form key-value map, and the method may throw any checked exception.
   */
  void updateUserSettings(Long userId, Map<String,Object> settings) throws Exception;

  AuthenticatedUserDetails findByOpenId(String openId, String provider);

  /**
   * Overloaded so that a token pair can be built either from already authenticated details or
   * directly from a SysUser entity.
   */
  TokenPair createTokenPair(AuthenticatedUserDetails userDetails);

  TokenPair createTokenPair(SysUser user);

  void insertSelective(SysUser user);

  List<UserOauth2Result> listUserOauth2(Long userId);

  void bindUserOauth2(SysUserOauth2 userOauth2);

  void changeEmail(UserEmailChangeRequest emailChangeRequest);

  /**
   * Coin amounts are BigDecimal, like the amounts in the mapper's increaseFuCoin and
   * decreaseFuCoin statements.
   */
  void increaseFuCoin(Long userId, BigDecimal coins);

  void decreaseFuCoin(Long userId, BigDecimal coins);

  void changePassword(UserPasswordChangeRequest updateRequest);

  void changeMyPassword(MyPasswordChangeRequest updateRequest);

  List<UserDTO> listByPage(UserRequest userRequest);

  void enable(Long id);

  void disable(Long id);

  TokenPair createTestAccountToken();
}
