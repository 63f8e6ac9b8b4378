/*
 * Implements favorites on top of FavoriteMapper, always taking the user id from the token held by
 * TokenUserHolder rather than from the request. Queries are built as Favorite examples whose set
 * fields become equality conditions. A userId plus topicId example therefore finds one user's
 * favorite of one topic. Entities are converted to DTOs through FavoriteAssembler.
 */
package cn.valranex.otary.user.modules.favorite.service.impl;

import cn.valranex.otary.common.modules.jwt.context.TokenUserHolder;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.user.modules.favorite.assembler.FavoriteAssembler;
import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteCollectRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteHasCollectedRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteUnCollectRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.response.FavoriteCollectResult;
import cn.valranex.otary.user.modules.favorite.domain.dto.response.FavoriteResult;
import cn.valranex.otary.user.modules.favorite.domain.entity.Favorite;
import cn.valranex.otary.user.modules.favorite.repository.FavoriteMapper;
import cn.valranex.otary.user.modules.favorite.service.FavoriteService;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FavoriteServiceImpl implements FavoriteService {

    @Autowired
    private FavoriteMapper favoriteMapper;

    @Autowired
    private FavoriteAssembler favoriteAssembler;

    @Override
    public FavoriteCollectResult collect(FavoriteCollectRequest request) {
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();

        Favorite favorite = favoriteAssembler.toEntity(request);
        // Overwrites any userId mapped from the request so the row always belongs to the caller.
        favorite.setUserId(userDetails.getUserId());

        // Looks for an existing favorite of this topic by this user; selectOne expects at most one
        // match.
        Favorite found = favoriteMapper.selectOne(Favorite.builder().userId(userDetails.getUserId()).topicId(request.getTopicId()).build());

        FavoriteCollectResult result = new FavoriteCollectResult();
        // Example: the first call for a topic inserts and reports collect; a second call finds
        // that row, deletes it and reports uncollect.
        if (found == null) {
            result.setOperation("collect");
            favoriteMapper.insertSelective(favorite);
        } else {
            result.setOperation("uncollect");
            favoriteMapper.deleteByPrimaryKey(found);
        }
        return result;
    }

    @Override
    public boolean hasCollected(FavoriteHasCollectedRequest request) {
        // A blank or null topic id returns false without touching the token or the database.
        if (StringUtils.isBlank(request.getTopicId())) {
            return false;
        }
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        int count = favoriteMapper.selectCount(Favorite.builder().userId(userDetails.getUserId()).topicId(request.getTopicId()).build());
        return count > 0;
    }

    @Override
    public List<FavoriteResult> listMine() {
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        // Returns every favorite of the caller with no ordering set here; paging comes from the
        // controller's startPage.
        return favoriteAssembler.toDTOs(favoriteMapper.select(Favorite.builder().userId(userDetails.getUserId()).build()));
    }

    @Override
    public void unCollect(FavoriteUnCollectRequest request) {
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        Favorite found = favoriteMapper.selectByPrimaryKey(request.getId());
        // Deletes only when the row exists and its owner matches the caller; otherwise the call
        // does nothing.
        if (found != null && Objects.equals(found.getUserId(), userDetails.getUserId())) {
            favoriteMapper.deleteByPrimaryKey(request.getId());
        }
    }
}
