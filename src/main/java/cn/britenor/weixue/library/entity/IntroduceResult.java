/*
 * Specializes BaseResult with Introduce as its type argument and adds nothing else.
 */
package cn.britenor.weixue.library.entity;

import cn.britenor.weixue.library.result.base.BaseResult;

public class IntroduceResult extends BaseResult<Introduce> {
}
