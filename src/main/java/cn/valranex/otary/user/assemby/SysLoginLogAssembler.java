/*
 * Converts login log entities into their response DTOs through the injected Dozer mapper, always
 * as a whole list in one call.
 */
package cn.valranex.otary.user.assemby;

import cn.valranex.otary.user.domain.dto.response.SysLoginLogDTO;
import cn.valranex.otary.user.domain.entity.SysLoginLog;
import cn.valranex.toolkit.spring.dozer.DozerPageKit;

import com.github.dozermapper.core.Mapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 系统登录日志 组装类
 */
@Component
public class SysLoginLogAssembler {

    @Autowired
    private Mapper mapper;

    /**
     * LoginLog 转 DTO
     * @param sysLoginLogs sysLoginLogs
     */
    public List<SysLoginLogDTO> toDTOs(List<SysLoginLog> sysLoginLogs) {
        // DozerPageKit receives the mapper on each call, and SysLoginLogDTO decides the target
        // type of every mapped element.
        return DozerPageKit.mapList(mapper, sysLoginLogs, SysLoginLogDTO.class);
    }
}
