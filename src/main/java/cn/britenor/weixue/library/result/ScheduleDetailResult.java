/*
 * Concrete BaseResult carrying a single ScheduleDetail as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.ScheduleDetail;
import cn.britenor.weixue.library.result.base.BaseResult;

public class ScheduleDetailResult extends BaseResult<ScheduleDetail> {
}
