/*
 * Concrete BaseResult whose payload type is a list of Vip entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Vip;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class VipResult extends BaseResult<List<Vip>> {
}
