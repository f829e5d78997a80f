/*
 * Pairs a push type code with fixed notification text that is the same for every type, plus type
 * codes and intent-extra keys used by LocalPushManager.
 */
package com.ts.wordly.common.push

class LocalPush(val type: Int) {

    val title: String
        get() = "\uD83C\uDFC5 Today's daily word has been updated!"

    val content: String
        get() = "\uD83C\uDFC6 Finish today's daily word! More wins in this week!\uD83C\uDFC5"

    companion object{
        const val TYPE_MORNING = 125001
        const val TYPE_NIGHT = 125002

        const val KEY_TITLE = "KEY_TITLE"
        const val KEY_CONTENT = "KEY_CONTENT"
        const val KEY_TYPE = "PUSH_TYPE"
    }

}
