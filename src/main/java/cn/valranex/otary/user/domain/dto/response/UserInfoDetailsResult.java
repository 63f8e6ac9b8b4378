package cn.valranex.otary.user.domain.dto.response;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 用户详细信息(不含密码)
 */
@Data
public class UserInfoDetailsResult {

    private Long userId;
    private String userName;
    private String email;
    private String nickName;
    private String sex;
    private String avatar;
    private String signature;
    private String fromUrl;
    private Integer status;
    private String settings;
    private String lastLoginIp;
    private Date lastLoginTime;
    private Boolean admin;
    private Integer adScore;
    private Integer bsScore;
    private BigDecimal fuCoin;
    /**
     * 是否已设置密码
     */
    private Boolean hasPassword;
}
