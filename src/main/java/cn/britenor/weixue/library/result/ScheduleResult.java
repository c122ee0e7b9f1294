/*
 * Concrete BaseResult whose payload type is a list of Schedule entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Schedule;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class ScheduleResult extends BaseResult<List<Schedule>> {
}
