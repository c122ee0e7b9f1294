/*
 * Ties BaseResult's data payload to a list of Office entries.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Office;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class OfficeListResult extends BaseResult<List<Office>> {
}
