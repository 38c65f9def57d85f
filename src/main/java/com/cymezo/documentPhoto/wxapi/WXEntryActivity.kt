/*
 * Declares an activity in the wxapi package that inherits all of its behaviour from WXActivity.
 */
package com.cymezo.documentPhoto.wxapi

import com.cymezo.idPhotoVerify.ui.wechat.WXActivity

class WXEntryActivity : WXActivity()
