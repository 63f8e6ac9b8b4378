package cn.valranex.otary.user.modules.favorite.domain.dto.response;

import lombok.Data;

/**
 * 收藏操作结果
 */
@Data
public class FavoriteCollectResult {

    /**
     * collect 或 uncollect
     */
    private String operation;
}
