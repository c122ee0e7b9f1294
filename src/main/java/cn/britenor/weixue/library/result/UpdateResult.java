/*
 * Concrete BaseResult carrying a single Update as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Update;
import cn.britenor.weixue.library.result.base.BaseResult;

public class UpdateResult extends BaseResult<Update> {
}
