/*
 * MyBatis repository for suggestions: it has the base single-table operations plus a filtered list
 * query.
 */
package cn.valranex.otary.user.modules.suggest.repository;

import cn.valranex.otary.user.modules.suggest.domain.dto.request.SuggestRequest;
import cn.valranex.otary.user.modules.suggest.domain.dto.response.SuggestDTO;
import cn.valranex.otary.user.modules.suggest.domain.entity.Suggest;
import cn.valranex.toolkit.mybatis.core.MyBatisRepository;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.BaseMapper;

/**
 * 意见建议 repository
 */
@MyBatisRepository
public interface SuggestMapper extends BaseMapper<Suggest> {

    /**
     * The filter is bound under the name "request", so the mapped SQL refers to its fields through
     * that prefix.
     */
    List<SuggestDTO> findBy(@Param("request") SuggestRequest request);
}
