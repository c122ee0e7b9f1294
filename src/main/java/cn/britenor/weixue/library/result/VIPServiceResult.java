/*
 * Concrete BaseResult whose payload type is a list of VIPService entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.VIPService;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class VIPServiceResult extends BaseResult<List<VIPService>> {
}
