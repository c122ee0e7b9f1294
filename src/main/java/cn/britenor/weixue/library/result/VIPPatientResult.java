/*
 * Concrete BaseResult whose payload type is a list of VIPPatient entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.VIPPatient;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class VIPPatientResult extends BaseResult<List<VIPPatient>> {
}
