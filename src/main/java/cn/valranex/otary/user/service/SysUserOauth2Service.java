/*
 * Contract for inserting one SysUserOauth2 link record.
 */
package cn.valranex.otary.user.service;

import cn.valranex.otary.user.domain.entity.SysUserOauth2;

public interface SysUserOauth2Service {

  void insertSelective(SysUserOauth2 userOauth2);
}
