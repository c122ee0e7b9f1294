/*
 * Ties BaseResult's data payload to a list of FollowRecord entries.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.FollowRecord;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class FollowRecordResult extends BaseResult<List<FollowRecord>> {
}
