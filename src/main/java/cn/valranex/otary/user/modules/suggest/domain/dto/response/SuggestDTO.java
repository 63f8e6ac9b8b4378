package cn.valranex.otary.user.modules.suggest.domain.dto.response;

import cn.valranex.otary.user.modules.suggest.domain.entity.Suggest;

/**
 * 意见建议返回的DTO对象
 */
public class SuggestDTO extends Suggest {

}
