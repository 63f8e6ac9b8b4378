/*
 * MyBatis mapper for Favorite, inheriting tk.mybatis generic CRUD where non-null entity fields act
 * as equality conditions.
 */
package cn.valranex.otary.user.modules.favorite.repository;

import cn.valranex.otary.user.modules.favorite.domain.entity.Favorite;
import cn.valranex.toolkit.mybatis.core.MyBatisRepository;

import tk.mybatis.mapper.common.BaseMapper;

@MyBatisRepository
public interface FavoriteMapper extends BaseMapper<Favorite> {
}
