/*
 * Data-access mapper for SysUserIntegralLog rows, adding nothing beyond the generic single-table
 * methods BaseMapper supplies.
 */
package cn.valranex.otary.user.repository;

import cn.valranex.otary.user.domain.entity.SysUserIntegralLog;
import cn.valranex.toolkit.mybatis.core.MyBatisRepository;

import tk.mybatis.mapper.common.BaseMapper;

@MyBatisRepository
public interface SysUserIntegralLogMapper extends BaseMapper<SysUserIntegralLog> {}
