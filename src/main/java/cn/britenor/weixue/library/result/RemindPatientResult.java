/*
 * Concrete BaseResult whose payload type is a list of RemindPatient entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.RemindPatient;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class RemindPatientResult extends BaseResult<List<RemindPatient>> {
}
