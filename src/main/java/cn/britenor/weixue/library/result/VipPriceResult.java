/*
 * Concrete BaseResult carrying a single VipPrice as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.VipPrice;
import cn.britenor.weixue.library.result.base.BaseResult;

public class VipPriceResult extends BaseResult<VipPrice> {
}
