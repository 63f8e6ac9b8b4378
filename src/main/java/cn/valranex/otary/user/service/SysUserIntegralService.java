/*
 * Contract for updating a user's two integral scores, each with an operator.
 */
package cn.valranex.otary.user.service;

public interface SysUserIntegralService {

  void updateAdScore(Long userId, String operator, Integer score);

  void updateBsScore(Long userId, String operator, Integer score);
}
