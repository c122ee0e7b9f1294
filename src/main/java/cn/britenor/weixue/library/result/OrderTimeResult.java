package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.OrderTime;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

/**
 * 学生预约列表
 */
public class OrderTimeResult extends BaseResult<List<OrderTime>> {
}
