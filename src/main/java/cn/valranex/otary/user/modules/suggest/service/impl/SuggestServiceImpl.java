/*
 * Stores and lists suggestions. add maps the request to an entity, stamps it with the caller's IP
 * and inserts it. list passes the filter straight to the mapper.
 */
package cn.valranex.otary.user.modules.suggest.service.impl;

import cn.valranex.otary.user.modules.suggest.assembly.SuggestAssembler;
import cn.valranex.otary.user.modules.suggest.domain.dto.request.SuggestAddRequest;
import cn.valranex.otary.user.modules.suggest.domain.dto.request.SuggestRequest;
import cn.valranex.otary.user.modules.suggest.domain.dto.response.SuggestDTO;
import cn.valranex.otary.user.modules.suggest.domain.entity.Suggest;
import cn.valranex.otary.user.modules.suggest.repository.SuggestMapper;
import cn.valranex.otary.user.modules.suggest.service.SuggestService;
import cn.valranex.toolkit.spring.http.HttpHolder;
import cn.valranex.toolkit.spring.http.RequestKit;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 意见建议 service 实现
 */
@Service
public class SuggestServiceImpl implements SuggestService {

    @Autowired
    private SuggestMapper suggestMapper;

    @Autowired
    private SuggestAssembler suggestAssembler;

    /**
     * 添加建议记录
     *
     * @param suggestAddRequest
     */
    @Override
    public void add(SuggestAddRequest suggestAddRequest) {
        // Mapping happens first, so the IP set next is never overwritten by request data.
        Suggest suggest = suggestAssembler.toSuggest(suggestAddRequest);
        
        // The IP comes from the current HTTP request, so add has to run on a thread that is
        // serving a request.
        HttpServletRequest request = HttpHolder.getRequest();
        suggest.setClientIp(RequestKit.getClientIp(request));
        // insertSelective writes only the fields that are set.
        suggestMapper.insertSelective(suggest);
    }

    /**
     * 查询列表
     * @param request
     * @return List<SuggestDTO>
     */
    @Override
    public List<SuggestDTO> list(SuggestRequest request) {
        // No paging happens here; the caller starts paging before calling this method.
        return suggestMapper.findBy(request);
    }
}
