/*
 * Builds share messages and hands them to other apps. shareApp and shareAppTrophy put a fixed link
 * after a string resource, and shareLevel turns a level's guesses into an emoji grid. All three
 * end in shareText, which sends plain text through an ACTION_SEND intent.
 */
package com.ts.wordly.util

import android.app.Activity
import android.content.Intent
import com.ts.wordly.App
import com.ts.wordly.common.model.game.LevelInfo
import com.ixretra.wordaily.word.chanllenge.R
import java.text.SimpleDateFormat

object ShareUtil {
    fun shareApp(context: Activity) {
        val shareContent = context.getString(R.string.tip_share_content) + "\n" +
                "https://share.example/app"
        shareText(context, shareContent)
    }

    fun shareAppTrophy(monthDate: Long, context: Activity) {
        // The month name comes from formatting monthDate as epoch milliseconds with the MMMM
        // pattern in the default locale.
        val shareContent =
            context.getString(
                R.string.tip_share_content3,
                SimpleDateFormat("MMMM").format(monthDate)
            ) + "\n" + "https://share.example/app"
        shareText(context, shareContent)
    }

    fun shareLevel(context: Activity, levelInfo: LevelInfo) {
        val contentShare = StringBuilder()
            .apply {
                append(App.getInstance()!!.getString(R.string.tip_share_content2))
                append("\n\n")
                val answer = levelInfo.answer.lowercase()
                // Each guessed row gives maxColumn squares and a newline, so three five-letter
                // guesses make three lines of five squares.
                levelInfo.userAnswer.forEachIndexed { _, data ->
                    // Green: right letter in place, yellow: letter elsewhere in the answer, white: absent
                    repeat(levelInfo.maxColumn) {
                        // The position match is checked first, so a letter in place stays green
                        // even if it also appears elsewhere.
                        if (data[it] == answer[it]) {
                            append("\uD83D\uDFE9")
                        } else if (answer.contains(data[it])) {
                            append("\uD83D\uDFE8")
                        } else {
                            append("⬜")
                        }
                    }
                    append("\n")
                }
            }
            .toString()
        shareText(context, contentShare)
    }

    fun shareText(context: Activity, content: String) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, content)
        shareIntent.type = "text/plain"
        context.startActivity(shareIntent)
    }
}
