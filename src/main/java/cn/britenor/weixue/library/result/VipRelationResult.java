/*
 * Concrete BaseResult carrying a single VipRelation as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.VipRelation;
import cn.britenor.weixue.library.result.base.BaseResult;

public class VipRelationResult extends BaseResult<VipRelation> {
}
