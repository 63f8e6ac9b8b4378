/*
 * REST endpoints for the current user's favorites: toggling a topic, checking whether it is
 * collected, paging through one's own list and removing one by id. Every endpoint requires
 * authentication. All logic, including which user is meant, lives in FavoriteService, which reads
 * the user from the token.
 */
package cn.valranex.otary.user.modules.favorite.controller;

import cn.valranex.otary.common.controller.BaseController;
import cn.valranex.otary.common.domain.entity.PageParam;
import cn.valranex.otary.common.domain.entity.PageResult;
import cn.valranex.otary.common.modules.jwt.annotation.Authentication;
import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteCollectRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteHasCollectedRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.request.FavoriteUnCollectRequest;
import cn.valranex.otary.user.modules.favorite.domain.dto.response.FavoriteCollectResult;
import cn.valranex.otary.user.modules.favorite.domain.dto.response.FavoriteResult;
import cn.valranex.otary.user.modules.favorite.service.FavoriteService;

import com.github.pagehelper.Page;

import io.swagger.annotations.Api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户收藏
 *
 */
@Api(tags = "收藏API")
@RestController
@RequestMapping("/favorites")
public class FavoriteController extends BaseController {

    @Autowired
    private FavoriteService favoriteService;

    @Authentication
    @PostMapping("/collect")
    public FavoriteCollectResult collect(@RequestBody FavoriteCollectRequest request) {
        // A second call with the same topic removes the favorite; the result's operation says
        // which happened.
        return favoriteService.collect(request);
    }

    @Authentication
    @GetMapping("/has-collected")
    public boolean hasCollected(FavoriteHasCollectedRequest request) {
        return favoriteService.hasCollected(request);
    }

    @Authentication
    @GetMapping("/mine")
    public PageResult<List<FavoriteResult>> listMine(PageParam pageParam) {
        // startPage must run directly before the query, because PageHelper applies paging to the
        // next query executed on the thread.
        startPage(pageParam);
        return PageResult.of((Page) favoriteService.listMine());
    }

    @Authentication
    @PostMapping("/uncollect")
    public void unCollect(@RequestBody FavoriteUnCollectRequest request) {
        // Ids that don't exist or belong to another user are ignored without an error.
        favoriteService.unCollect(request);
    }
}
