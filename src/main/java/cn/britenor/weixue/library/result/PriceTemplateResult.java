/*
 * Concrete BaseResult whose payload type is a list of PriceTemplate entities, adding nothing.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.PriceTemplate;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class PriceTemplateResult extends BaseResult<List<PriceTemplate>> {
}
