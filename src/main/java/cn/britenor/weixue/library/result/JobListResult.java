/*
 * Ties BaseResult's data payload to a list of Job entries.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Job;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class JobListResult extends BaseResult<List<Job>> {
}
