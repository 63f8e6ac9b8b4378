/*
 * Mapper for SysUserOauth2 records, with generic CRUD plus updateByExampleSelective, which writes
 * only the non-null fields of the given record. Both custom queries bind an Oauth2UserRequest as
 * request: one resolves the linked SysUser, the other lists link results.
 */
package cn.valranex.otary.user.repository;

import cn.valranex.otary.user.domain.dto.request.Oauth2UserRequest;
import cn.valranex.otary.user.domain.dto.response.UserOauth2Result;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.toolkit.mybatis.core.MyBatisRepository;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.BaseMapper;
import tk.mybatis.mapper.common.example.UpdateByExampleSelectiveMapper;

@MyBatisRepository
public interface SysUserOauth2Mapper extends BaseMapper<SysUserOauth2>, UpdateByExampleSelectiveMapper<SysUserOauth2> {

  SysUser findUser(@Param("request") Oauth2UserRequest request);

  List<UserOauth2Result> findBy(@Param("request") Oauth2UserRequest request);
}
