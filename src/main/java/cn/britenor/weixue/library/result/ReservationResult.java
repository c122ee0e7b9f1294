/*
 * Concrete BaseResult carrying a single Reservation as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Reservation;
import cn.britenor.weixue.library.result.base.BaseResult;

public class ReservationResult extends BaseResult<Reservation> {
}
