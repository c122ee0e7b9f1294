/*
 * Ties BaseResult's data payload to a single AddRemindPatient object.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.AddRemindPatient;
import cn.britenor.weixue.library.result.base.BaseResult;

public class AddRemindPatientResult extends BaseResult<AddRemindPatient> {
}
