/*
 * Holds shared constants in a companion object: a delete-key code, millisecond durations,
 * preference keys, a date pattern, a level marker, MIME types and a privacy page address.
 */
package com.ts.wordly.common

class Constant {

    companion object {

        const val KEY_CODE_DEL = "DEL"

        /**
         * ONE_HOUR is 3600 * 1000 = 3,600,000 ms, and ONE_DAY multiplies it by 24, giving
         * 86,400,000 ms.
         */
        const val ONE_HOUR : Long = 3600 * 1000
        const val ONE_DAY : Long = 24 * ONE_HOUR

        const val KEY_WORD_DB_VERSION = "key_word_db_version"

        const val ASSETS_PREFIX = "file:///android_asset/"

        const val DATE_FORMAT = "yyyy-MM-dd"
        const val KEY_DAILY_DATE_LIST = "key_daily_date_list"

        const val LAST_LEVEL = "#####"

        const val RANK_USER_COUNT = 35000

        const val LOCAL_IMAGE_SHARE = "share"

        const val MIME_IMAGE_PNG = "image/png"
        const val MIME_IMAGE_JPG = "image/jpeg"
        const val MIME_IMAGE_GIF = "image/gif"
        const val MIME_VIDEO_MP4 = "video/mp4"

        const val PRIVACY_URL = "https://app.example/privacy.html"

    }
}
