/*
 * Query parameters for checking whether the caller has collected a topic.
 */
package cn.valranex.otary.user.modules.favorite.domain.dto.request;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class FavoriteHasCollectedRequest {

    @NotEmpty
    private String topicId;
}
