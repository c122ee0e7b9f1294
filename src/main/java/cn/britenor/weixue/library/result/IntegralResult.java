/*
 * Ties BaseResult's data payload to a list of Integral entries.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Integral;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class IntegralResult extends BaseResult<List<Integral>> {
}
