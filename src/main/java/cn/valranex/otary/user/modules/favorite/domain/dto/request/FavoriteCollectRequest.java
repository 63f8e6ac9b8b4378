/*
 * Identifies the topic to toggle as a favorite.
 */
package cn.valranex.otary.user.modules.favorite.domain.dto.request;

import lombok.Data;

/**
 * 收藏(或取消收藏)请求
 */
@Data
public class FavoriteCollectRequest {

    private String topicId;
}
