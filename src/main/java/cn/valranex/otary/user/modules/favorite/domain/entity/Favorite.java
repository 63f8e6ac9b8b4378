/*
 * Row of the favorite table linking a user to a topic; Lombok provides a builder and both
 * constructors.
 */
package cn.valranex.otary.user.modules.favorite.domain.entity;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import tk.mybatis.mapper.annotation.KeySql;

/**
 * 用户收藏实体
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "favorite")
public class Favorite {

    /**
     * The id is filled in from the generated key after insert.
     */
    @Id
    @KeySql(useGeneratedKeys = true)
    private Long id;
    private Long userId;
    private String topicId;
}
