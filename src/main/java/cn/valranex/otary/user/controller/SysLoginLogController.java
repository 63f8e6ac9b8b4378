/*
 * Serves the current user's login log as a paged list, ordered newest first when the client sends
 * no order.
 */
package cn.valranex.otary.user.controller;

import cn.valranex.otary.common.controller.BaseController;
import cn.valranex.otary.common.domain.entity.PageParam;
import cn.valranex.otary.common.domain.entity.PageResult;
import cn.valranex.otary.common.modules.jwt.annotation.Authentication;
import cn.valranex.otary.user.domain.dto.response.SysLoginLogDTO;
import cn.valranex.otary.user.service.SysLoginLogService;

import com.github.pagehelper.Page;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户登录日志 控制类
 */
@Api(tags = "用户登录日志API")
@RestController
@RequestMapping("/login-logs")
public class SysLoginLogController extends BaseController {

    @Autowired
    private SysLoginLogService loginLogService;

    @Authentication
    @ApiOperation(value = "获取当前用户的登录日志列表")
    @GetMapping("/mine/list/page")
    public PageResult<List<SysLoginLogDTO>> listMineByPage(PageParam pageParam) {
        // StringUtils.isEmpty is true only for null or "", so an orderBy of "" becomes "login_time
        // desc", while " " is passed through unchanged.
        if (StringUtils.isEmpty(pageParam.getOrderBy())) {
            pageParam.setOrderBy("login_time desc");
        }
        // startPage runs before listMine so that the paging applies to that query; the cast to
        // Page then needs the returned list to be a Page at runtime, or a ClassCastException is
        // thrown.
        startPage(pageParam);
        return PageResult.of((Page) loginLogService.listMine());
    }
}
