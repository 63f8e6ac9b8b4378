/*
 * Gives controllers a startPage helper that passes a PageParam's page number, page size and sort
 * clause to PageHelper.
 */
package cn.valranex.otary.common.controller;

import cn.valranex.otary.common.domain.entity.PageParam;

import com.github.pagehelper.PageHelper;

/**
 * 控制器基类
 */
public abstract class BaseController {

    /**
     * 开启分页，作用于其后的第一条查询
     */
    protected void startPage(PageParam pageParam) {
        PageHelper.startPage(pageParam.getPageNum(), pageParam.getPageSize(), pageParam.getOrderBy());
    }
}
