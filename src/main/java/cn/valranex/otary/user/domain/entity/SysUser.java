/*
 * Row of sys_user mapped through tk.mybatis; Lombok provides a builder and both constructors.
 */
package cn.valranex.otary.user.domain.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import tk.mybatis.mapper.annotation.KeySql;

/**
 * 用户实体
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "sys_user")
public class SysUser {

    /**
     * userId is filled in from the generated key after insert.
     */
    @Id
    @KeySql(useGeneratedKeys = true)
    private Long userId;
    private String userName;
    /**
     * Among the user types shown, only this entity holds the password; UserDTO and its subclasses
     * leave it out.
     */
    private String password;
    private String email;
    private String nickName;
    private String sex;
    private String avatar;
    private String signature;
    private String fromUrl;
    private Integer status;
    /**
     * 用户配置(JSON)
     */
    private String settings;
    private String lastLoginIp;
    private Date lastLoginTime;
    private Boolean admin;
    private Integer adScore;
    private Integer bsScore;
    /**
     * fuCoin is a BigDecimal, so coin amounts keep exact decimals.
     */
    private BigDecimal fuCoin;
}
