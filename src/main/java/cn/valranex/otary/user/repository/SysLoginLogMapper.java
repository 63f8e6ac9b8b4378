/*
 * Data-access mapper for SysLoginLog rows, limited to the generic single-table methods of
 * tk.mybatis BaseMapper.
 */
package cn.valranex.otary.user.repository;

import cn.valranex.otary.user.domain.entity.SysLoginLog;
import cn.valranex.toolkit.mybatis.core.MyBatisRepository;

import tk.mybatis.mapper.common.BaseMapper;

@MyBatisRepository
public interface SysLoginLogMapper extends BaseMapper<SysLoginLog> { }
