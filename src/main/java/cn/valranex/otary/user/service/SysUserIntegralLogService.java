/*
 * Contract for inserting one user integral log entry.
 */
package cn.valranex.otary.user.service;

import cn.valranex.otary.user.domain.entity.SysUserIntegralLog;

public interface SysUserIntegralLogService {

  void insert(SysUserIntegralLog userIntegralLog);
}
