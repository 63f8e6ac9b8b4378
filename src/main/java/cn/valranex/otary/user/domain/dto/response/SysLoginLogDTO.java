package cn.valranex.otary.user.domain.dto.response;

import java.util.Date;

import lombok.Data;

/**
 * 用户登录日志DTO
 */
@Data
public class SysLoginLogDTO {

    private Long id;
    private Long userId;
    private String userName;
    private String loginIp;
    private Date loginTime;
    private String fromUrl;
    private String browser;
    private String os;
    private String userAgent;
    private String type;
    private Long cost;
    private Integer code;
    private String msg;
}
