/*
 * Thin service that forwards each score update unchanged to the matching SysUserIntegralMapper
 * statement, so ids, operators and scores, including nulls, reach the SQL exactly as given.
 */
package cn.valranex.otary.user.service.impl;

import cn.valranex.otary.user.repository.SysUserIntegralMapper;
import cn.valranex.otary.user.service.SysUserIntegralService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysUserIntegralServiceImpl implements SysUserIntegralService {

  @Autowired
  private SysUserIntegralMapper userIntegralMapper;

  @Override
  public void updateAdScore(Long userId, String operator, Integer score) {
    userIntegralMapper.updateAdScore(userId, operator, score);
  }

  @Override
  public void updateBsScore(Long userId, String operator, Integer score) {
    userIntegralMapper.updateBsScore(userId, operator, score);
  }
}
