/*
 * Serves login log records. listMine takes the current user from TokenUserHolder and returns only
 * that user's logs as DTOs, and save writes one new log row.
 */
package cn.valranex.otary.user.service.impl;

import cn.valranex.otary.common.modules.jwt.context.TokenUserHolder;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.user.assemby.SysLoginLogAssembler;
import cn.valranex.otary.user.domain.dto.response.SysLoginLogDTO;
import cn.valranex.otary.user.domain.entity.SysLoginLog;
import cn.valranex.otary.user.repository.SysLoginLogMapper;
import cn.valranex.otary.user.service.SysLoginLogService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysLoginLogServiceImpl implements SysLoginLogService {

  @Autowired
  private SysLoginLogMapper sysLoginLogMapper;
  @Autowired
  private SysLoginLogAssembler sysLoginLogAssembler;

  @Override
  public List<SysLoginLogDTO> listMine() {
    // The filter id comes from the token context, not from an argument. BaseMapper.select matches
    // on the entity's non-null fields, which here means userId alone.
    AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();

    // 只返回自己的登录记录
    return sysLoginLogAssembler.toDTOs(sysLoginLogMapper.select(SysLoginLog.builder().userId(userDetails.getUserId()).build()));
  }

  @Override
  public void save(SysLoginLog sysLoginLog) {
    // insertSelective writes only non-null fields, so columns left unset keep their database
    // defaults.
    sysLoginLogMapper.insertSelective(sysLoginLog);
  }
}
