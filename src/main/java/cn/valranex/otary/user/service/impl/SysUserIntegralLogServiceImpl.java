/*
 * Thin service that passes each integral log entity straight to the mapper's insertSelective, so
 * only its non-null fields are written and unset columns keep their database defaults.
 */
package cn.valranex.otary.user.service.impl;

import cn.valranex.otary.user.domain.entity.SysUserIntegralLog;
import cn.valranex.otary.user.repository.SysUserIntegralLogMapper;
import cn.valranex.otary.user.service.SysUserIntegralLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysUserIntegralLogServiceImpl implements SysUserIntegralLogService {

  @Autowired
  private SysUserIntegralLogMapper userIntegralLogMapper;

  @Override
  public void insert(SysUserIntegralLog userIntegralLog) {
    userIntegralLogMapper.insertSelective(userIntegralLog);
  }
}
