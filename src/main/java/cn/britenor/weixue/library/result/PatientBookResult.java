/*
 * Ties BaseResult's data payload to one PatientBook object.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.PatientBook;
import cn.britenor.weixue.library.result.base.BaseResult;

public class PatientBookResult extends BaseResult<PatientBook> {
}
