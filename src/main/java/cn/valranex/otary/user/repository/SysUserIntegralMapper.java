/*
 * Declares three update statements on a user's integral values, each keyed by user id and carrying
 * an operator; the @Param names are the keys the mapped SQL uses for each argument.
 */
package cn.valranex.otary.user.repository;

import cn.valranex.toolkit.mybatis.core.MyBatisRepository;

import java.math.BigDecimal;

import org.apache.ibatis.annotations.Param;

@MyBatisRepository
public interface SysUserIntegralMapper {

  void updateAdScore(@Param("userId") Long userId, @Param("operator") String operator, @Param("score") Integer score);

  void updateBsScore(@Param("userId") Long userId, @Param("operator") String operator, @Param("score") Integer score);

  /**
   * The amount is bound as coin, not score, and is a BigDecimal rather than an Integer.
   */
  void updateFuCoin(@Param("userId") Long userId, @Param("operator") String operator, @Param("coin") BigDecimal coin);
}
