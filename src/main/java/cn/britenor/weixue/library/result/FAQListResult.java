/*
 * Ties BaseResult's data payload to a list of FAQ entries.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.FAQ;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class FAQListResult extends BaseResult<List<FAQ>> {
}
