/*
 * Contract for saving login events and listing the current caller's own login history as DTOs.
 */
package cn.valranex.otary.user.service;

import cn.valranex.otary.user.domain.dto.response.SysLoginLogDTO;
import cn.valranex.otary.user.domain.entity.SysLoginLog;

import java.util.List;

public interface SysLoginLogService {

  List<SysLoginLogDTO> listMine();

  void save(SysLoginLog sysLoginLog);

}
