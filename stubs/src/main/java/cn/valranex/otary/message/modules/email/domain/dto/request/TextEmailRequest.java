// Stand-in for the otary message service's TextEmailRequest: the body of POST /emails/text.
package cn.valranex.otary.message.modules.email.domain.dto.request;

import lombok.Data;

@Data
public class TextEmailRequest {
    private String to;
    private String subject;
    private String content;
}
