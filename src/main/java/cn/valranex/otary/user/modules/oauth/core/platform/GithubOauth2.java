/*
 * Implements the GitHub steps of the shared callback flow. obtainAccessToken posts the code and
 * client credentials to the configured token URL and returns the response as a Map. resolveToken
 * keeps its access_token, and obtainUserInfo fetches the profile with that token. The profile's id
 * becomes the openId and the username suffix, while login, name, bio and avatar fill the user and
 * oauth2 entities.
 */
package cn.valranex.otary.user.modules.oauth.core.platform;

import cn.valranex.otary.user.constants.enums.Oauth2Platform;
import cn.valranex.otary.user.constants.enums.UserStatus;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.otary.user.modules.oauth.core.AbstractThirdPartyPlatformOauth2;
import cn.valranex.otary.user.modules.oauth.domain.entity.GithubUserInfo;
import cn.valranex.otary.user.modules.oauth.domain.entity.OauthUserInfo;
import cn.valranex.otary.user.modules.oauth.properties.GithubOauth2Properties;
import cn.valranex.otary.user.service.SysUserService;
import cn.valranex.toolkit.core.net.URLKit;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GithubOauth2 extends AbstractThirdPartyPlatformOauth2 {
	
	private GithubOauth2Properties githubOauth2Properties;

	public GithubOauth2(RestTemplate restTemplate, SysUserService userService,
			ObjectMapper mapper, GithubOauth2Properties githubOauth2Properties) {
		super(restTemplate, userService, mapper);
		this.githubOauth2Properties = githubOauth2Properties;
	}

	/**
	 * 创建{@link SysUser}
	 * @param info {@link OauthUserInfo}
	 * @return  {@link SysUser}
	 * @throws Exception 创建异常
	 */
	@Override
	protected SysUser buildSysUser(OauthUserInfo info) throws Exception {
		// The cast assumes the info came from this class's obtainUserInfo; any other OauthUserInfo
		// subtype raises ClassCastException.
		GithubUserInfo userInfo = (GithubUserInfo)info;

		// userName is the platform enum name plus the GitHub id, for example id 123 gives
		// GITHUB_123; new users start as UN_VERIFIED.
		return SysUser.builder()
				.userName(getPlatform().name() + "_" + userInfo.getId())
				.nickName(userInfo.getName())
				.email(userInfo.getEmail())
				.avatar(userInfo.getAvatarUrl())
				.signature(userInfo.getBio())
				.fromUrl(info.getFrom())
				.status(UserStatus.UN_VERIFIED.value())
				.build();
	}

	/**
	 * 创建{@link SysUserOauth2}
	 * @param info {@link OauthUserInfo}
	 * @return  {@link SysUserOauth2}
	 * @throws Exception 创建异常
	 */
	@Override
	protected SysUserOauth2 buildSysUserOauth2(OauthUserInfo info) throws Exception {
		GithubUserInfo userInfo = (GithubUserInfo)info;
		
		SysUserOauth2 userOauth2 = new SysUserOauth2();
		// username is the login handle, while openId is the id that callback stored through
		// extractOpenId.
		userOauth2.setUsername(userInfo.getLogin());
		userOauth2.setNickname(userInfo.getName());
		userOauth2.setOpenId(getOpenId());
		userOauth2.setPlatform(getPlatform().name());
		userOauth2.setDescription(userInfo.getBio());
		userOauth2.setAvatarUrl(userInfo.getAvatarUrl());
		// The whole profile is kept as JSON in backup; a JsonProcessingException from
		// writeValueAsString escapes through the declared throws Exception.
		userOauth2.setBackup(mapper.writeValueAsString(userInfo));

		return userOauth2;
	}

	/**
	 * 获取用户信息
	 * @return {@link OauthUserInfo}
	 */
	@Override
	protected OauthUserInfo obtainUserInfo() {
		// The token is sent both as an access_token query parameter and in an Authorization header
		// using the token scheme.
		String accessToken = getAccessToken();
		
		// 获取用户信息
		Map<String, String> userParams = new HashMap<String, String>() {{
			put("access_token", accessToken);
		}};
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Authorization", "token " + accessToken);
		ResponseEntity<GithubUserInfo> userResponseEntity = restTemplate
				.exchange(URLKit.buildParams(githubOauth2Properties.getUserInfoUrl(), userParams),
						HttpMethod.GET, new HttpEntity<>(httpHeaders), GithubUserInfo.class);
		// Returns the body as is; a null body fails in callback with a NullPointerException when
		// the openId is extracted.
		return userResponseEntity.getBody();
	}

	/**
	 * 解析AccessToken并保存
	 *
	 * @param tokenMap token Map
	 */
	@Override
	protected void resolveToken(Map<String, Object> tokenMap) {
		// Only access_token is kept; MapUtils.getString yields null if the key or the map is
		// missing, and that null is then sent as the token.
		setAccessToken(MapUtils.getString(tokenMap, "access_token"));
	}

	/**
	 * 提取openId
	 *
	 * @param info 用户信息
	 * @return openId
	 */
	@Override
	protected String extractOpenId(Object info) {
		GithubUserInfo userInfo = (GithubUserInfo) info;
		return userInfo.getId();
	}

	/**
	 * 获取AccessToken,原始返回
	 * @param code 授权码
	 * @return 平台返回的token信息
	 */
	@Override
	public Map<String, Object> obtainAccessToken(String code) {
		// 获取AccessToken
		Map<String, String> params = new HashMap<String, String>() {{
			// The client secret travels in the query string of a POST with no body; the response
			// is read as a raw Map by RestTemplate's converters.
			put("client_id", githubOauth2Properties.getClientId());
			put("client_secret", githubOauth2Properties.getClientSecret());
			put("state", "yl");
			put("code", code);
			put("redirect_uri", githubOauth2Properties.getRedirectUrl());
		}};
		return restTemplate
				.postForObject(URLKit.buildParams(githubOauth2Properties.getAccessTokenUrl(), params), null, Map.class);
	}

	@Override
	public Oauth2Platform getPlatform() {
		return Oauth2Platform.GITHUB;
	}
}
