/*
 * Concrete BaseResult carrying a single Profile as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Profile;
import cn.britenor.weixue.library.result.base.BaseResult;

public class ProfileResult extends BaseResult<Profile> {
}
