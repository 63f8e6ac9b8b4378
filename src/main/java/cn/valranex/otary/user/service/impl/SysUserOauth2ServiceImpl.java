/*
 * Thin service that stores a new SysUserOauth2 record by passing it to the mapper's
 * insertSelective, which writes only the record's non-null fields.
 */
package cn.valranex.otary.user.service.impl;

import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.otary.user.repository.SysUserOauth2Mapper;
import cn.valranex.otary.user.service.SysUserOauth2Service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysUserOauth2ServiceImpl implements SysUserOauth2Service {

  @Autowired
  private SysUserOauth2Mapper userOauth2Mapper;

  @Override
  public void insertSelective(SysUserOauth2 userOauth2) {
    userOauth2Mapper.insertSelective(userOauth2);
  }
}
