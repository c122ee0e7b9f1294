/*
 * Concrete BaseResult carrying a single WorkInfo as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.WorkInfo;
import cn.britenor.weixue.library.result.base.BaseResult;

public class WorkInfoResult extends BaseResult<WorkInfo> {
}
