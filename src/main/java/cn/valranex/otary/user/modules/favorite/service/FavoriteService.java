/*
 * Favorite operations scoped to the authenticated user: collect toggles a topic, hasCollected
 * checks it, listMine returns all the user's favorites and unCollect removes one by id.
 */
package cn.valranex.otary.user.modules.favorite.service;

import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteCollectRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteHasCollectedRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteUnCollectRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.response.FavoriteCollectResult;
import cn.valranex.otary.user.modules.favorite.domain.dto.response.FavoriteResult;

import java.util.List;

public interface FavoriteService {

    /**
     * Toggles rather than only adds, reporting collect or uncollect.
     */
    FavoriteCollectResult collect(FavoriteCollectRequest request);

    boolean hasCollected(FavoriteHasCollectedRequest request);

    List<FavoriteResult> listMine();

    void unCollect(FavoriteUnCollectRequest request);
}
