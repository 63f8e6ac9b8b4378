/*
 * REST endpoints under /suggest. A validated POST stores a suggestion and is guarded by
 * AvoidRepeatCommit against repeated submission. GET /list/page returns a filtered, paged list.
 */
package cn.valranex.otary.user.modules.suggest.controller;

import cn.valranex.otary.common.controller.BaseController;
import cn.valranex.otary.common.domain.entity.PageParam;
import cn.valranex.otary.common.domain.entity.PageResult;
import cn.valranex.otary.common.modules.protect.repeat.annotation.AvoidRepeatCommit;
import cn.valranex.otary.user.modules.suggest.domain.dto.request.SuggestAddRequest;
import cn.valranex.otary.user.modules.suggest.domain.dto.request.SuggestRequest;
import cn.valranex.otary.user.modules.suggest.domain.dto.response.SuggestDTO;
import cn.valranex.otary.user.modules.suggest.service.SuggestService;

import com.github.pagehelper.Page;

import io.swagger.annotations.Api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 意见建议
 */
@Api(tags = "建议API")
@RestController
@RequestMapping("/suggest")
public class SuggestController extends BaseController {

    @Autowired
    private SuggestService suggestService;

    /**
     * 添加建议
     * @param suggestAddRequest
     * @throws Exception
     */
    @AvoidRepeatCommit
    @PostMapping
    public void add(@RequestBody @Validated SuggestAddRequest suggestAddRequest) throws Exception {
        // The service fills in the client IP, so the request body does not need to carry it.
        suggestService.add(suggestAddRequest);
    }

    /**
     * 列表分页查询
     * @param pageParam
     * @param request
     * @return PageResult<List<SuggestDTO>>
     */
    @GetMapping("/list/page")
    public PageResult<List<SuggestDTO>> findByPage(PageParam pageParam, SuggestRequest request) {
        // Paging must start immediately before the query so that it applies to the list call on
        // the next line and to no other query.
        startPage(pageParam);
        // The cast assumes the service returns a PageHelper Page, which is what gives PageResult
        // its paging data. The request parameters act as filters.
        return PageResult.of((Page<SuggestDTO>) suggestService.list(request));
    }
}
