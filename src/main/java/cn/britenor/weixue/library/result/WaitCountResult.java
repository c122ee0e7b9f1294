/*
 * Concrete BaseResult carrying a single WaitCount as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.WaitCount;
import cn.britenor.weixue.library.result.base.BaseResult;

public class WaitCountResult extends BaseResult<WaitCount> {
}
