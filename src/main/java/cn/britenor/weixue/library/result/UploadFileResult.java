/*
 * Concrete BaseResult carrying a single UploadFile as its payload type.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.UploadFile;
import cn.britenor.weixue.library.result.base.BaseResult;

public class UploadFileResult extends BaseResult<UploadFile> {

}
