/*
 * Concrete BaseResult carrying a single UserStatus as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.UserStatus;
import cn.britenor.weixue.library.result.base.BaseResult;

public class UserStatusResult extends BaseResult<UserStatus> {
}
