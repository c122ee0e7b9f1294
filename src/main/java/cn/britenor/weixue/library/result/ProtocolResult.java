/*
 * Concrete BaseResult carrying a single Protocol as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Protocol;
import cn.britenor.weixue.library.result.base.BaseResult;

public class ProtocolResult extends BaseResult<Protocol> {
}
