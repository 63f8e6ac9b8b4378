/*
 * Copies a PageHelper Page into a plain paged result for the client.
 */
package cn.valranex.otary.common.domain.entity;

import com.github.pagehelper.Page;

import java.util.ArrayList;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PageResult<T> {

    private T rows;
    private long total;
    private int pageNum;
    private int pageSize;

    @SuppressWarnings("unchecked")
    public static <T> PageResult<T> of(Page<?> page) {
        PageResult<T> result = new PageResult<>();
        // The rows are copied into a new ArrayList so they serialize as a plain list. The cast to
        // T is unchecked, so callers must choose a list type for T.
        result.setRows((T) new ArrayList<>(page));
        result.setTotal(page.getTotal());
        result.setPageNum(page.getPageNum());
        result.setPageSize(page.getPageSize());
        return result;
    }
}
