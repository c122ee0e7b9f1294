/*
 * Concrete BaseResult whose payload type is a list of VipApply entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.VipApply;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class VipApplyResult extends BaseResult<List<VipApply>> {
}
