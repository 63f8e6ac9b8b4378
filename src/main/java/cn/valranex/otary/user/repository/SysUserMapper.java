/*
 * Mapper for SysUser that combines tk.mybatis generic CRUD with Example-based criteria queries,
 * and adds a lookup by id, statements that raise or lower a user's coin balance, and a filtered
 * listing returning UserDTO rows.
 */
package cn.valranex.otary.user.repository;

import cn.valranex.otary.user.domain.dto.request.UserRequest;
import cn.valranex.otary.user.domain.dto.response.UserDTO;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.toolkit.mybatis.core.MyBatisRepository;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.BaseMapper;
import tk.mybatis.mapper.common.ExampleMapper;

@MyBatisRepository
public interface SysUserMapper extends BaseMapper<SysUser>, ExampleMapper<SysUser> {

  SysUser findById(@Param("id") Long id);

  /**
   * The Java argument is named id, but the statement sees it as userId; increaseFuCoin binds the
   * same way.
   */
  void decreaseFuCoin(@Param("userId") Long id, @Param("coins") BigDecimal coins);

  void increaseFuCoin(@Param("userId") Long id, @Param("coins") BigDecimal coins);

  /**
   * The whole request object is bound as request, so the statement reaches its fields through that
   * prefix.
   */
  List<UserDTO> findBy(@Param("request") UserRequest userRequest);
}
