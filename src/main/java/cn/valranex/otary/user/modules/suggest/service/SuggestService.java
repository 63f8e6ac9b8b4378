package cn.valranex.otary.user.modules.suggest.service;

import cn.valranex.otary.user.modules.suggest.domain.dto.request.SuggestAddRequest;
import cn.valranex.otary.user.modules.suggest.domain.dto.request.SuggestRequest;
import cn.valranex.otary.user.modules.suggest.domain.dto.response.SuggestDTO;

import java.util.List;

/**
 * 意见建议 service
 */
public interface SuggestService {

    /**
     * 添加建议记录
     *
     * @param suggestAddRequest
     */
    void add(SuggestAddRequest suggestAddRequest);

    /**
     * 查询列表
     * @param request
     * @return List<SuggestDTO>
     */
    List<SuggestDTO> list(SuggestRequest request);
}
