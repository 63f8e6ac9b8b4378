package cn.valranex.otary.user.modules.favorite.domain.dto.request;

import lombok.Data;

/**
 * 取消收藏请求
 */
@Data
public class FavoriteUnCollectRequest {

    /**
     * 收藏记录ID
     */
    private Long id;
}
