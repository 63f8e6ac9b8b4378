/*
 * Paging request that defaults to page 1 with ten rows; orderBy is optional.
 */
package cn.valranex.otary.common.domain.entity;

import lombok.Data;

/**
 * 分页参数
 */
@Data
public class PageParam {

    private Integer pageNum = 1;
    private Integer pageSize = 10;
    private String orderBy;
}
