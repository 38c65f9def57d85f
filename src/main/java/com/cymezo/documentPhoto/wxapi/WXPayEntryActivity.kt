/*
 * Declares an activity in the wxapi package that inherits all of its behaviour from WXPayActivity.
 */
package com.cymezo.documentPhoto.wxapi

import com.cymezo.idPhotoVerify.ui.wechat.WXPayActivity

class WXPayEntryActivity : WXPayActivity()
