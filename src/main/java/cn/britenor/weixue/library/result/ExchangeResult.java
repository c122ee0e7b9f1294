package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.result.base.BaseResult;

/**
 * data: the points left after an exchange.
 */
public class ExchangeResult extends BaseResult<Integer> {
}
