/*
 * Subclass of BaseResponse that adds only its own serialization version id.
 */
package com.brasavel.capsule.service.message;

public class UpdateHolderDetailResponse extends BaseResponse {

    private static final long serialVersionUID = 7155511188542914308L;
}
