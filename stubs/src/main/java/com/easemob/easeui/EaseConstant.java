// Stand-in for EaseUI's EaseConstant (EaseUI sits on the Easemob chat SDK, which needs its server
// and native libraries): the keys EaseUI reads and writes.
package com.easemob.easeui;

public class EaseConstant {

    /** Fragment argument: the chat id of the other user. */
    public static final String EXTRA_USER_ID = "userId";

    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
}
