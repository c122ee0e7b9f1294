/*
 * Ties BaseResult's data payload to a list of PatientBookList entries.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.PatientBookList;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class PatientBookListResult extends BaseResult<List<PatientBookList>> {
}
