/*
 * Ties BaseResult's data payload to one HasNewArticle object.
 */
package cn.britenor.weixue.library.result;

import cn.britenor.weixue.library.entity.HasNewArticle;
import cn.britenor.weixue.library.result.base.BaseResult;

public class HasNewArticleResult extends BaseResult<HasNewArticle> {
}
