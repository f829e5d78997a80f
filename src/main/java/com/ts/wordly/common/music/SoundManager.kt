/*
 * Plays short game sound effects from bundled assets through one shared SoundPool. preloadSound
 * builds the pool once, loads every listed asset and stores each returned sound ID in mSoundMap
 * under its file name. playSound does nothing when sound is off in AppSetting; otherwise it calls
 * preloadSound lazily, picks a volume and plays by ID. release frees the pool and drops the
 * reference, so the next play builds a new one.
 */
package com.ts.wordly.common.music

import android.media.AudioAttributes
import android.media.SoundPool
import com.ts.wordly.App
import com.ts.wordly.common.AppSetting

object SoundManager {
    const val SOUND_KB_DELETE = "sound_delete.mp3"
    const val SOUND_KB_PRESS = "sound_press.mp3"
    const val SOUND_KB_NOT_A_WORD = "sound_word_error.wav"
    const val SOUND_CHECK_HINT = "sound_check_hit.wav"
    const val SOUND_CHECK_EXIST = "sound_check_exist.mp3"
    const val SOUND_CHECK_NOT_EXIST = "sound_check_not_exist.wav"

    const val SOUND_PASS_LEVEL = "sound_fireworks.mp3"
    const val SOUND_PASS_LEVEL_LOST = "sound_game_loss.wav"

    private var mSoundPool: SoundPool? = null
    /**
     * Maps asset name to SoundPool sound ID; release leaves it filled, and the next preloadSound
     * overwrites each entry with an ID from the new pool.
     */
    private val mSoundMap = HashMap<String, Int>()
    fun preloadSound() {
        if (mSoundPool != null) {
            return
        }
        val audioAttributes: AudioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        mSoundPool =
            SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(10).build()
        val sounds: List<String> = listOf(
            SOUND_KB_DELETE, SOUND_KB_PRESS,
            SOUND_KB_NOT_A_WORD, SOUND_CHECK_HINT, SOUND_CHECK_EXIST,
            SOUND_CHECK_NOT_EXIST, SOUND_PASS_LEVEL, SOUND_PASS_LEVEL_LOST
        )
        // An exception on any asset ends the loop, so names after it get no ID.
        try {
            sounds.forEach {
                // The pool keeps its own copy of the descriptor, so the asset's is closed here.
                mSoundMap[it] = App.getInstance()!!.assets.openFd(it).use { fd ->
                    mSoundPool!!.load(fd, 1)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun playSound(name: String) {
        if (!AppSetting.isOpenSound()){
            return
        }
        try {
            preloadSound()
            // Example: SOUND_KB_PRESS plays at 0.3 on both channels, SOUND_KB_NOT_A_WORD at 1.0,
            // every other name at 0.5.
            var volume = if (SOUND_KB_NOT_A_WORD == name) {
                1.0f
            } else if (SOUND_KB_PRESS == name) {
                0.3f
            } else {
                0.5f
            }
            mSoundPool!!.play(mSoundMap[name]!!, volume, volume, 0, 0, 1.0f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun release() {
        try {
            mSoundPool?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mSoundPool = null
    }
}
