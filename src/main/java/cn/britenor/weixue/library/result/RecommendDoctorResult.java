/*
 * Concrete BaseResult whose payload type is a list of RecommendDoctor entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.RecommendDoctor;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class RecommendDoctorResult extends BaseResult<List<RecommendDoctor>> {
}
