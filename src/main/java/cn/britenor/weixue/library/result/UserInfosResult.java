/*
 * Concrete BaseResult typed to a list of UserInfo, the list form of UserInfoResult.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.UserInfo;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class UserInfosResult extends BaseResult<List<UserInfo>>{
}
