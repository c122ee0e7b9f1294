/*
 * Concrete BaseResult whose payload type is a list of WhatTime entities.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.WhatTime;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class WhatTimeResult extends BaseResult<List<WhatTime>> {
}
