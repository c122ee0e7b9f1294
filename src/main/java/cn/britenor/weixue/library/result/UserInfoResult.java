/*
 * Concrete BaseResult carrying a single UserInfo as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.UserInfo;
import cn.britenor.weixue.library.result.base.BaseResult;

public class UserInfoResult extends BaseResult<UserInfo> {
}
