package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.OrderRecord;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

/**
 * 预约记录列表
 */
public class OrderRecordResult extends BaseResult<List<OrderRecord>> {
}
