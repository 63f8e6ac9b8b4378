/*
 * Query filter for suggestion lists, carrying the same fields as Suggest.
 */
package cn.valranex.otary.user.modules.suggest.domain.dto.request;

import cn.valranex.otary.user.modules.suggest.domain.entity.Suggest;

import lombok.Data;

@Data
public class SuggestRequest extends Suggest {

}
