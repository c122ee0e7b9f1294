/*
 * Ties BaseResult's data payload to a list of HealthList rows.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.HealthList;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class HealthListResult extends BaseResult<List<HealthList>> {
}
