package cn.valranex.otary.user.domain.dto.response;

import cn.valranex.otary.user.domain.entity.SysLoginLog;

/**
 * 用户登录日志DTO
 */
public class SysLoginLogDTO extends SysLoginLog {

}
