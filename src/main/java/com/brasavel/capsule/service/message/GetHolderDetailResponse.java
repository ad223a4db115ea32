/*
 * Binds BaseObjectResponse to HolderDetailBean and adds no members of its own.
 */
package com.brasavel.capsule.service.message;

import com.brasavel.capsule.bean.json.HolderDetailBean;

public class GetHolderDetailResponse extends BaseObjectResponse<HolderDetailBean> {
}
