/*
 * Concrete BaseResult whose payload type is a list of RemindMatter entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.RemindMatter;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class RemindMatterResult extends BaseResult<List<RemindMatter>> {
}
