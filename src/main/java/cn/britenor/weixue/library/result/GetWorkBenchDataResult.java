/*
 * Ties BaseResult's data payload to a single GetWorkBenchData object.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.result.base.BaseResult;

public class GetWorkBenchDataResult extends BaseResult<GetWorkBenchData> {
}
