/*
 * Concrete BaseResult whose payload type is a list of RemindPatientMatter entities, nothing more.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.RemindPatientMatter;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class RemindPatientMatterResult extends BaseResult<List<RemindPatientMatter>> {
}
