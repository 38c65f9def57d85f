package com.cymezo.idPhotoVerify.ui.feedback

/**
 * The feedback screen the settings open; all of it is FeedbackActivity.
 */
class FeedbackNewActivity : FeedbackActivity()
