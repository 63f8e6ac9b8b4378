/*
 * Converts a suggestion add request into a Suggest entity with the Dozer Mapper, copying the
 * matching properties, for use before the entity is inserted.
 */
package cn.valranex.otary.user.modules.suggest.assembly;

import cn.valranex.otary.user.modules.suggest.domain.dto.request.SuggestAddRequest;
import cn.valranex.otary.user.modules.suggest.domain.entity.Suggest;

import com.github.dozermapper.core.Mapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 建议 dto 转换器
 */
@Component
public class SuggestAssembler {

    @Autowired
    private Mapper mapper;

    /**
     * 将意见建议的 DTO 转换为 Entity
     * @param suggestAddRequest
     * @return Suggest
     */
    public Suggest toSuggest(SuggestAddRequest suggestAddRequest) {
        return mapper.map(suggestAddRequest, Suggest.class);
    }
}
