/*
 * Implements the user service: it looks up accounts by user name, email or OAuth2 binding, and it
 * handles registration, login, token issuing, profile and password changes, coin balance changes
 * and enable or disable. Login, registration, refresh and profile updates all end in
 * createTokenPair, which signs an access token and a refresh token, saves the pair in the token
 * store and puts the user details into TokenUserHolder. Methods that act on the current user read
 * that holder, so the request's token must already have been resolved. Updates build an entity
 * holding only the id and the changed columns, so updateByPrimaryKeySelective writes just those
 * columns. Settings and avatar writes evict the per-user cache that getUserInfo fills.
 */
package cn.valranex.otary.user.service.impl;

import cn.valranex.otary.common.exception.AppException;
import cn.valranex.otary.common.modules.jwt.JwtTokenSupport;
import cn.valranex.otary.common.modules.jwt.context.TokenUserHolder;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;
import cn.valranex.otary.common.modules.jwt.store.TokenStore;
import cn.valranex.otary.user.assemby.SysUserAssembler;
import cn.valranex.otary.user.constants.enums.UserStatus;
import cn.valranex.otary.user.domain.dto.request.MyPasswordChangeRequest;
import cn.valranex.otary.user.domain.dto.request.Oauth2UserRequest;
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
import cn.valranex.otary.user.domain.entity.SysUserIntegralLog;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.otary.user.properties.AuthenticationProperties;
import cn.valranex.otary.user.repository.SysUserMapper;
import cn.valranex.otary.user.repository.SysUserOauth2Mapper;
import cn.valranex.otary.user.service.CaptchaService;
import cn.valranex.otary.user.service.SysUserIntegralLogService;
import cn.valranex.otary.user.service.SysUserService;
import cn.valranex.otary.user.support.auth.cache.ext.UserDetailsCache;
import cn.valranex.otary.user.support.auth.exception.AuthenticationBadTokenException;
import cn.valranex.otary.user.support.auth.exception.AuthenticationUserException;
import cn.valranex.otary.user.support.auth.password.encoder.PasswordEncoder;
import cn.valranex.otary.user.support.auth.strategy.AuthenticationStrategyManager;
import cn.valranex.otary.user.support.integral.enums.IntegralModule;
import cn.valranex.otary.user.support.integral.enums.IntegralOperator;
import cn.valranex.otary.user.support.integral.factory.IntegralScoreIndicatorFactory;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.jsonwebtoken.Claims;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;
import tk.mybatis.mapper.util.Sqls;

/** 用户Service实现类 */
@Service
public class SysUserServiceImpl implements SysUserService {

    /**
     * The logger is used only by getUserInfo, to record the database time and the total time.
     */
    private static final Logger log = LoggerFactory.getLogger(SysUserServiceImpl.class);

    @Autowired private SysUserMapper userMapper;

    @Autowired private SysUserOauth2Mapper userOauth2Mapper;

    @Autowired private AuthenticationStrategyManager authenticationStrategyManager;

    @Autowired private SysUserAssembler userAssembler;

    @Autowired private TokenStore tokenStore;

    @Autowired private JwtTokenSupport jwtTokenSupport;

    @Autowired private CaptchaService captchaService;

    /**
     * Cache keyed by user id. It holds the avatar and settings map that getUserInfo attaches;
     * updateUserSettings and updateUserAvatar evict the entry after writing.
     */
    @Autowired private UserDetailsCache userExtCache;

    /**
     * Returns a score handler for each IntegralModule; register uses the REGISTER handler to award
     * points to the new account.
     */
    @Autowired private IntegralScoreIndicatorFactory integralScoreIndicatorFactory;

    /**
     * Serializes the settings map to the JSON string kept in the settings column.
     */
    @Autowired private ObjectMapper mapper;

    @Autowired private SysUserIntegralLogService userIntegralLogService;

    @Autowired private PasswordEncoder passwordEncoder;

    @Autowired private AuthenticationProperties authenticationProperties;

    @Override
    public SysUser findByUserNameAndPassword(String userName, String password) {
        // The probe's non-null fields become equality conditions, so a row matches only if both
        // the user name and the stored password value equal the arguments exactly; no encoder is
        // applied here.
        SysUser sysUser = new SysUser();
        sysUser.setUserName(userName);
        sysUser.setPassword(password);
        return userMapper.selectOne(sysUser);
    }

    @Override
    public SysUser findOneByUserName(String userName) {
        List<SysUser> sysUsers = findByUserName(userName);
        // An empty result gives null rather than an exception, so callers can tell a missing user
        // apart from an ambiguous one.
        if (sysUsers.isEmpty()) {
            return null;
        }
        // Two or more rows with the same name are refused with AuthenticationUserException instead
        // of picking one.
        if (sysUsers.size() > 1) {
            throw new AuthenticationUserException(userName, "存在多个同名用户!");
        } else {
            return sysUsers.get(0);
        }
    }

    @Override
    public SysUser findOneByUserNameOrEmail(String account) {
        // Because the account is matched against both columns, two rows come back when one user's
        // name equals another user's email, and the method then throws.
        List<SysUser> sysUsers = findByUserNameOrEmail(account);
        if (sysUsers.isEmpty()) {
            return null;
        }
        if (sysUsers.size() > 1) {
            throw new AuthenticationUserException(account, "存在多个同名用户!");
        } else {
            return sysUsers.get(0);
        }
    }

    @Override
    public SysUser findById(Long userId) {
        return userMapper.findById(userId);
    }

    @Override
    public List<SysUser> findByUserNameOrEmail(String account) {
        Example example = new Example(SysUser.class);
        // Two orEqualTo calls on one criteria produce a condition of the form userName = account
        // OR email = account.
        example.createCriteria().orEqualTo("userName", account).orEqualTo("email", account);
        return userMapper.selectByExample(example);
    }

    @Override
    public List<SysUser> findByEmail(String email) {
        return userMapper.select(SysUser.builder().email(email).build());
    }

    @Override
    public SysUser findOneByEmail(String email) {
        // Unlike the user-name lookup, duplicate emails are not rejected here; the first returned
        // row wins.
        List<SysUser> users = userMapper.select(SysUser.builder().email(email).build());
        if (users.isEmpty()) {
            return null;
        } else {
            return users.get(0);
        }
    }

    @Override
    public List<SysUser> findByUserName(String userName) {
        return userMapper.select(SysUser.builder().userName(userName).build());
    }

    @Override
    public AuthenticatedUserDetails login(HttpServletRequest request) {
        // The strategy manager decides how credentials are read from the request; no token is
        // created at this step.
        return authenticationStrategyManager.authenticate(request);
    }

    @Override
    public TokenPair loginForToken(HttpServletRequest request) {
        AuthenticatedUserDetails userDetails = login(request);
        return createTokenPair(userDetails);
    }

    @Override
    public TokenPair createUserToken(Long userId) {
        // The row is read fresh, so the tokens reflect the columns currently stored for this id.
        SysUser sysUser = userMapper.selectByPrimaryKey(userId);

        AuthenticatedUserDetails userDetails = userAssembler.toUserDetails(sysUser);
        return createTokenPair(userDetails);
    }

    @Override
    public AuthenticatedUserDetails register(RegisterRequest registerRequest) {
        // The captcha is checked against the email first, then email and user-name uniqueness. Any
        // failure throws before a row is inserted or points are awarded.
        captchaService.check(registerRequest.getEmail(), registerRequest.getCaptcha());
        checkEmailOccupied(registerRequest.getEmail());
        checkUserNameOccupied(registerRequest.getUserName());
        SysUser sysUser = userAssembler.toEntity(registerRequest);
        userMapper.insertSelective(sysUser);
        // The score handler gets the user id read from the entity after insertSelective, so it
        // runs only once the row exists.
        integralScoreIndicatorFactory.getInstance(IntegralModule.REGISTER).process(sysUser.getUserId());
        return userAssembler.toUserDetails(sysUser);
    }

    @Override
    public TokenPair registerForToken(RegisterRequest registerRequest) {
        AuthenticatedUserDetails userDetails = register(registerRequest);
        return createTokenPair(userDetails);
    }

    @Override
    public void checkUserNameOccupied(String userName) throws AuthenticationUserException {
        if (isUserNameOccupied(userName)) {
            throw new AuthenticationUserException(userName, "用户名已存在!");
        }
    }

    @Override
    public boolean isUserNameOccupied(String userName) {
        // The count uses a probe whose only non-null field is the user name, so any existing row
        // with that name makes the name occupied.
        int count = userMapper.selectCount(SysUser.builder().userName(userName).build());
        return count > 0;
    }

    @Override
    public void checkEmailOccupied(String email) throws AuthenticationUserException {
        if (isEmailOccupied(email)) {
            throw new AuthenticationUserException(email, "邮箱已被占用！");
        }
    }

    @Override
    public boolean isEmailOccupied(String email) {
        // A single matching row is enough to treat the email as taken.
        List<SysUser> foundUsers = findByEmail(email);
        return !foundUsers.isEmpty();
    }

    @Override
    public void updateUserSettings(Long userId, Map<String, Object> settings) throws Exception {
        SysUser params = new SysUser();
        params.setUserId(userId);
        // The whole map replaces the stored settings rather than merging with them; a
        // serialization failure propagates through the declared Exception.
        params.setSettings(mapper.writeValueAsString(settings));
        userMapper.updateByPrimaryKeySelective(params);
        // Eviction follows the update, so the next getUserInfo call reloads the new settings from
        // the database.
        userExtCache.removeByUserId(userId);
    }

    @Override
    public AuthenticatedUserDetails findByOpenId(String openId, String platform) {
        Oauth2UserRequest oauth2UserRequest = new Oauth2UserRequest();
        oauth2UserRequest.setOpenId(openId);
        oauth2UserRequest.setPlatform(platform);
        // Looks up the account bound to this openId and platform pair; when no binding exists the
        // caller gets null.
        SysUser sysUser = userOauth2Mapper.findUser(oauth2UserRequest);
        if (sysUser == null) {
            return null;
        } else {
            return userAssembler.toUserDetails(sysUser);
        }
    }

    @Override
    public AuthenticatedUserDetails getUserInfo() {
        long startTime = System.currentTimeMillis();
        AuthenticatedUserDetails userDetails = TokenUserHolder.get();
        // On a cache hit the database is skipped entirely and only the total time is logged.
        Object userExt = userExtCache.getByUserId(userDetails.getUserId());
        if (userExt == null) {
            long dbStartTime = System.currentTimeMillis();
            SysUser sysUser = userMapper.findById(userDetails.getUserId());
            // The map carries two keys, avatar and settings; settings stays the raw JSON string
            // from the column.
            userExt =
                    new HashMap<String, Object>() {
                        {
                            put("avatar", sysUser.getAvatar());
                            put("settings", sysUser.getSettings());
                        }
                    };
            userExtCache.put(userDetails.getUserId(), userExt);
            long dbEndTime = System.currentTimeMillis();
            log.info("getUserInfo [{}] db cost => {} ms", userDetails.getUserName(), dbEndTime - dbStartTime);
        }
        // The ext map is set on the holder's own details object, and that same instance is
        // returned.
        userDetails.setExt(userExt);
        long endTime = System.currentTimeMillis();
        log.info("getUserInfo [{}] total cost => {} ms", userDetails.getUserName(), endTime - startTime);
        return userDetails;
    }

    @Override
    public void logout(HttpServletRequest request) {
        String token = jwtTokenSupport.getBearerTokenFromRequest(request);
        // A blank or absent bearer token is ignored. Otherwise only the access token entry is
        // removed from the store.
        if (!StringUtils.isBlank(token)) {
            tokenStore.removeAccessToken(token);
        }
    }

    @Override
    public TokenPair updateUserInfoDetails(UserInfoDetailsUpdateRequest request) {
        AuthenticatedUserDetails oldUserDetails = TokenUserHolder.getOrElseThrow();
        // The request maps to a sparse entity; the id comes from the holder, so a user can only
        // update their own row.
        SysUser updateUser = userAssembler.toEntity(request);
        updateUser.setUserId(oldUserDetails.getUserId());
        userMapper.updateByPrimaryKeySelective(updateUser);
        // 删除旧的token缓存 并刷新到最新的token信息
        tokenStore.removeToken(oldUserDetails);
        // The pair is rebuilt from a fresh database read, so the new tokens carry the fields just
        // written rather than the old claims.
        return createTokenPair(oldUserDetails.getUserId());
    }

    @Override
    public void updateUserAvatar(UserAvatarUpdateRequest request) {
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        SysUser updateUser = userAssembler.toEntity(request);
        updateUser.setUserId(userDetails.getUserId());
        userMapper.updateByPrimaryKeySelective(updateUser);
        userExtCache.removeByUserId(userDetails.getUserId());
    }

    @Override
    public UserInfoDetailsResult getUserInfoDetails() {
        AuthenticatedUserDetails userDetails = TokenUserHolder.get();
        // Reads the row directly, without the ext cache, so the result is always current.
        return userAssembler.toInfoDetails(userMapper.findById(userDetails.getUserId()));
    }

    @Override
    public TokenPair refreshToken(String refreshToken) {
        // A blank value is rejected before any parsing is attempted.
        if (StringUtils.isBlank(refreshToken)) {
            throw new AuthenticationBadTokenException("刷新令牌为空!");
        }
        Claims claims = jwtTokenSupport.parseToken(refreshToken);
        // This check keeps an access token from being presented as a refresh token.
        if (!jwtTokenSupport.isRefreshToken(claims)) {
            throw new AuthenticationBadTokenException("非法令牌！");
        }
        // Only the user id is taken from the claims. The rest comes from the database through the
        // private overload, so changed columns or status show up in the new pair.
        Long userId = jwtTokenSupport.getUserDetails(claims).getUserId();
        return createTokenPair(userId);
    }

    @Override
    public void updateByPrimaryKeySelective(SysUser sysUser) {
        userMapper.updateByPrimaryKeySelective(sysUser);
    }

    @Override
    public TokenPair createTokenPair(AuthenticatedUserDetails userDetails) {
        // Both tokens are signed from the same details object.
        String accessToken = jwtTokenSupport.createAccessToken(userDetails);
        String refreshToken = jwtTokenSupport.createRefreshToken(userDetails);
        TokenPair tokenPair = new TokenPair();
        tokenPair.setAccessToken(accessToken);
        tokenPair.setRefreshToken(refreshToken);
        // The pair is stored before the holder is set, so later code in the same request sees the
        // user the tokens were issued for.
        tokenStore.storeToken(tokenPair, userDetails);
        TokenUserHolder.set(userDetails);
        return tokenPair;
    }

    @Override
    public TokenPair createTokenPair(SysUser sysUser) {
        return createTokenPair(userAssembler.toUserDetails(sysUser));
    }

    @Override
    public void insertSelective(SysUser sysUser) {
        userMapper.insertSelective(sysUser);
    }

    @Override
    public List<UserOauth2Result> listUserOauth2(Long userId) {
        Oauth2UserRequest request = new Oauth2UserRequest();
        request.setUserId(userId);
        return userOauth2Mapper.findBy(request);
    }

    @Override
    public void bindUserOauth2(SysUserOauth2 userOauth2) {
        Oauth2UserRequest request = new Oauth2UserRequest();
        request.setPlatform(userOauth2.getPlatform());
        request.setUserId(userOauth2.getUid());
        // Existence is checked by platform and user id. This keeps one binding per platform for
        // each user: a second bind for the same platform overwrites the first one's columns rather
        // than adding a row.
        List<UserOauth2Result> found = userOauth2Mapper.findBy(request);
        if (found.size() > 0) {
            // The update matches on the same platform and uid values used by the lookup, so it
            // hits the row just found.
            userOauth2Mapper.updateByExampleSelective(
                    userOauth2,
                    Example.builder(SysUserOauth2.class)
                            .where(
                                    Sqls.custom()
                                            .andEqualTo("platform", userOauth2.getPlatform())
                                            .andEqualTo("uid", userOauth2.getUid()))
                            .build());
        } else {
            userOauth2Mapper.insertSelective(userOauth2);
        }
    }

    @Override
    public void changeEmail(UserEmailChangeRequest request) {
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        String code = request.getCode();
        String account = request.getEmail();
        Long userId = userDetails.getUserId();
        // The code is checked against the new address, which proves it is reachable before the
        // email column changes; an address another account uses is refused.
        captchaService.check(account, code);
        checkEmailOccupied(account);
        userMapper.updateByPrimaryKeySelective(SysUser.builder().userId(userId).email(account).build());
    }

    /**
     * Records a coin movement in the integral log under the FU_COIN module, with the ADD or REDUCE
     * operator name.
     */
    private void addFuCoinIntegralLog(IntegralOperator operator, Long userId, BigDecimal coins) {
        SysUserIntegralLog userIntegralLog = new SysUserIntegralLog();
        userIntegralLog.setModule(IntegralModule.FU_COIN.name());
        userIntegralLog.setOperator(operator.name());
        userIntegralLog.setUid(userId);
        // The score is stored as an integer count of hundredths, truncated. For example, 12.345
        // coins gives 1234.5, which intValue turns into 1234.
        userIntegralLog.setScore(coins.multiply(new BigDecimal(100)).intValue());
        userIntegralLogService.insert(userIntegralLog);
    }

    @Override
    public void increaseFuCoin(Long userId, BigDecimal coins) {
        // The balance changes in the database first, then the log entry is written; both use the
        // same coin amount.
        userMapper.increaseFuCoin(userId, coins);
        addFuCoinIntegralLog(IntegralOperator.ADD, userId, coins);
    }

    @Override
    public void decreaseFuCoin(Long userId, BigDecimal coins) {
        userMapper.decreaseFuCoin(userId, coins);
        addFuCoinIntegralLog(IntegralOperator.REDUCE, userId, coins);
    }

    @Override
    public void changePassword(UserPasswordChangeRequest request) {
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        SysUser sysUser = userMapper.findById(userDetails.getUserId());
        // An old password is demanded only when one is stored. Accounts without a password skip
        // the prompt and the match check below.
        if (!StringUtils.isBlank(sysUser.getPassword()) && StringUtils.isBlank(request.getOldPwd())) {
            throw AppException.builder().msg("请输入原密码！").popupNotice(true).build();
        }
        // matches compares the raw old password with the stored encoded value; a mismatch raises a
        // popup notice.
        if (!StringUtils.isBlank(sysUser.getPassword()) && !passwordEncoder.matches(request.getOldPwd(), sysUser.getPassword())) {
            throw AppException.builder().msg("原密码输入错误！").popupNotice(true).build();
        }
        SysUser updateUser = new SysUser();
        updateUser.setUserId(sysUser.getUserId());
        // Only the encoded new password is written; the new password itself is not checked here.
        updateUser.setPassword(passwordEncoder.encode(request.getNewPwd()));
        userMapper.updateByPrimaryKeySelective(updateUser);
    }

    @Override
    public void changeMyPassword(MyPasswordChangeRequest request) {
        // Unlike changePassword, this neither loads the row nor checks an old password; it only
        // needs a user in the holder.
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        SysUser updateUser = new SysUser();
        updateUser.setUserId(userDetails.getUserId());
        updateUser.setPassword(passwordEncoder.encode(request.getNewPwd()));
        userMapper.updateByPrimaryKeySelective(updateUser);
    }

    @Override
    public List<UserDTO> listByPage(UserRequest request) {
        return userMapper.findBy(request);
    }

    @Override
    public void enable(Long userId) {
        // Only the status column changes, set to the ENABLE value of UserStatus.
        userMapper.updateByPrimaryKeySelective(SysUser.builder().userId(userId).status(UserStatus.ENABLE.value()).build());
    }

    @Override
    public void disable(Long userId) {
        // Only the status column changes, set to the DISABLE value of UserStatus.
        userMapper.updateByPrimaryKeySelective(SysUser.builder().userId(userId).status(UserStatus.DISABLE.value()).build());
    }

    @Override
    public TokenPair createTestAccountToken() {
        Example example = new Example(SysUser.class);
        // The single criterion matches the user name against the configured test account name; the
        // matched row then gets a normal token pair.
        example.createCriteria().orEqualTo("userName", authenticationProperties.getTestAccount());
        return createTokenPair(userAssembler.toUserDetails(userMapper.selectOneByExample(example)));
    }

    /**
     * Reloads the user by id before issuing tokens. updateUserInfoDetails and refreshToken use it
     * so the tokens reflect stored data.
     */
    private TokenPair createTokenPair(Long userId) {
        return createTokenPair(userMapper.findById(userId));
    }
}
