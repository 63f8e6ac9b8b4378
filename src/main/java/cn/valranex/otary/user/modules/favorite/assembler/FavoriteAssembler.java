/*
 * Converts favorite requests to entities and entities to response DTOs using the injected Dozer
 * mapper.
 */
package cn.valranex.otary.user.modules.favorite.assembler;

import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteCollectRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.response.FavoriteResult;
import cn.valranex.otary.user.modules.favorite.domain.entity.Favorite;
import cn.valranex.toolkit.spring.dozer.DozerPageKit;

import com.github.dozermapper.core.Mapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FavoriteAssembler {

    @Autowired
    private Mapper mapper;

    public Favorite toEntity(FavoriteCollectRequest request) {
        // Builds a new Favorite from the request's matching fields; the caller still has to set
        // userId.
        return mapper.map(request, Favorite.class);
    }

    public List<FavoriteResult> toDTOs(List<Favorite> favorites) {
        // Maps each entity to a FavoriteResult through DozerPageKit's list helper.
        return DozerPageKit.mapList(mapper, favorites, FavoriteResult.class);
    }
}
