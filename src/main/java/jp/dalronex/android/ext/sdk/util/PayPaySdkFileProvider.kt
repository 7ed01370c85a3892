package jp.dalronex.android.ext.sdk.util

import androidx.core.content.FileProvider

/**
 * Provides the ability to reference a File from a content Uri
 */
class PayPaySdkFileProvider : FileProvider()
