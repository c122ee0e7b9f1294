/*
 * Ties BaseResult's data payload to a list of Invite entries.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Invite;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class InviteResult extends BaseResult<List<Invite>> {
}
