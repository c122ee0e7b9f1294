/*
 * Specializes BaseResult with HealthList as its type argument and adds nothing else.
 */
package cn.britenor.weixue.library.entity;

import cn.britenor.weixue.library.result.base.BaseResult;

public class HealthResult extends BaseResult<HealthList> {
}
