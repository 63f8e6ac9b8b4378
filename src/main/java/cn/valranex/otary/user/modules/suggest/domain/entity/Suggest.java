/*
 * Maps a row of the suggest table; @KeySql with generated keys fills id from the database after an
 * insert.
 */
package cn.valranex.otary.user.modules.suggest.domain.entity;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import tk.mybatis.mapper.annotation.KeySql;

/**
 * 意见建议实体
 */
@Data
@Table(name = "suggest")
public class Suggest {

    @Id
    @KeySql(useGeneratedKeys = true)
    private Long id;
    private String content;
    private String clientIp;
    private Date createTime;
}
