/*
 * Carries the suggestion text; @NotBlank rejects null, empty and whitespace-only content.
 */
package cn.valranex.otary.user.modules.suggest.domain.dto.request;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 添加意见建议请求
 */
@Data
public class SuggestAddRequest {

    @NotBlank
    private String content;
}
