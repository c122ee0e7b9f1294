/*
 * Concrete BaseResult carrying a single User as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.User;
import cn.britenor.weixue.library.result.base.BaseResult;

public class UserResult extends BaseResult<User> {
}
