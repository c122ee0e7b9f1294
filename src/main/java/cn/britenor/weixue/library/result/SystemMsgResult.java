/*
 * Concrete BaseResult whose payload type is a list of SystemMsg entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.SystemMsg;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class SystemMsgResult extends BaseResult<List<SystemMsg>> {
}
