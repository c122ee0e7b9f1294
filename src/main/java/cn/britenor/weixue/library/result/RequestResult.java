/*
 * Concrete BaseResult carrying a single Request as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.result.base.BaseResult;

public class RequestResult extends BaseResult<Request> {
}
