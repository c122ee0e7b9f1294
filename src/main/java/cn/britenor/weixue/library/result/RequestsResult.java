/*
 * Concrete BaseResult typed to a list of Request, the list form of RequestResult.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.result.base.BaseResult;

import java.util.List;

public class RequestsResult extends BaseResult<List<Request>>{
    private int id;


}
