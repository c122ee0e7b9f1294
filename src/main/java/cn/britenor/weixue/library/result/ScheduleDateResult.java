/*
 * Concrete BaseResult whose payload type is a list of ScheduleDate entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.ScheduleDate;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class ScheduleDateResult extends BaseResult<List<ScheduleDate>> {
}
