/*
 * Groups integer, string and boolean values with a SubscribePrivilege into one record, where only
 * nick_id can be reassigned.
 */
package com.cymezo.idPhotoVerify.model.http

/**
 * As a data class, equals, hashCode and copy use all eleven constructor fields.
 */
data class Result(val subscribe_privilege: SubscribePrivilege,
                  val balance:Int,
                  val coupon_total:Int,
                  val head_url:String,
                  val message_card:Int,
                  val nickname:String,
                  val receive_coupon_time:Int,
                  val subscribe_expiration_time:Int,
                  val whether_bind_account:Boolean,
                  val balance_amount:Int,
                  var nick_id:String)
