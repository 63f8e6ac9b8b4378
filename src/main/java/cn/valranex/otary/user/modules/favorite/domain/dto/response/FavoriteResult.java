/*
 * A saved favorite: its record id and the topic it points to.
 */
package cn.valranex.otary.user.modules.favorite.domain.dto.response;

import lombok.Data;

/**
 * 收藏记录
 */
@Data
public class FavoriteResult {

    private Long id;
    private String topicId;
}
