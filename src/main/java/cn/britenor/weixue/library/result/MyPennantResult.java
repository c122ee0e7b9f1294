/*
 * Ties BaseResult's data payload to a list of MyPennant entries.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.MyPennant;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class MyPennantResult extends BaseResult<List<MyPennant>> {
}
