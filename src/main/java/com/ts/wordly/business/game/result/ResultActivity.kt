/*
 * Shows the level-result screen. It reads the previous score, previous rank, origin and level from
 * the launching intent, wires up the continue, share and scoreboard buttons, and shows part of the
 * leaderboard. If the player's score rose during the level, a floating copy of the player's row is
 * laid over the list. Its rank and score count up while the list scrolls to the top, and then the
 * real row is removed and reinserted at index 2. RankAdapter records the bound player row in
 * srcMeInfoRL, and initBaseView reads it after a delayed post. Back presses are swallowed, so the
 * screen closes only through the continue button, and finish may reopen the daily screen.
 */
package com.ts.wordly.business.game.result

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.ts.base.notchtools.NotchTools
import com.ts.base.ui.BaseActivity
import com.ts.base.util.DevicesUtil
import com.ts.base.util.GsonUtil
import com.ts.wordly.App
import com.ts.wordly.business.game.model.RankViewModel
import com.ts.wordly.business.game.widget.ResultBackgroundView
import com.ts.wordly.common.ActivityNavigation
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.Constant
import com.ts.wordly.common.ads.AdsManager
import com.ts.wordly.common.dialog.ScoreboardDialog
import com.ts.wordly.common.model.game.LevelInfo
import com.ts.wordly.common.model.rank.RankUser
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.widget.scale.AnimationScaleHelper
import com.ts.wordly.common.widget.scale.AnimationScaleImageView
import com.ts.wordly.common.widget.scale.AnimationScaleTextView
import com.ts.wordly.util.ShareUtil
import com.ixretra.wordaily.word.chanllenge.R
import kotlin.math.abs

class ResultActivity : BaseActivity() {
    /**
     * Parsed from the "levelInfo" JSON extra. It stays null when that extra is absent.
     */
    private var levelInfo: LevelInfo? = null
    /**
     * Score before this level. It decides whether the rank-up animation runs and is where the
     * score count-up starts.
     */
    private var beforeScore: Int = 0
    /**
     * Falls back to Constant.RANK_USER_COUNT when no rank is passed. It feeds RankViewModel when
     * the rank list is built.
     */
    private var beforeRank: Int = 0
    /**
     * Read in finish to decide whether to reopen the daily screen.
     */
    private var mFrom = ActivityNavigation.PARAM_FROM_MAIN

    private var welldoneLAV: LottieAnimationView? = null
    private var bottomLayout: ViewGroup? = null
    private var bgView: ResultBackgroundView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        NotchTools.getFullScreenTools().fullScreenUseStatus(this)

        initData()
    }

    /**
     * The extras are read only when "levelInfo" is present, so without it the field defaults stay.
     * Any exception from parsing or view setup is caught and printed, which leaves the screen
     * partly set up instead of crashing.
     */
    private fun initData() {
        try {
            if (intent != null) {
                if (intent.hasExtra("levelInfo")) {
                    beforeScore = intent.getIntExtra("beforeScore", 0)
                    beforeRank = intent.getIntExtra("beforeRank", Constant.RANK_USER_COUNT)
                    mFrom = intent.getIntExtra("from", mFrom)

                    levelInfo = GsonUtil.fromJson(
                        intent.getStringExtra("levelInfo"),
                        LevelInfo::class.java
                    )
                }
            }
            // Runs even when there were no extras, so the screen is still built.
            initBaseView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initBaseView() {
        bgView = findViewById<ResultBackgroundView>(R.id.bgView)
        bottomLayout = findViewById(R.id.bottomLayout)

        findViewById<AnimationScaleTextView>(R.id.continueTv).apply {
            this.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
            this.setOnClickListener {
                // The interstitial is skipped while fewer than 2 games have been played. If
                // showInterstitial returns false, the activity finishes at once; otherwise it
                // finishes when the ad closes.
                if (AppSetting.getTotalPlayedCount() < 2 || !AdsManager.showInterstitial(
                        this@ResultActivity,
                        "inter",
                        object : SimpleAdListener() {
                            override fun onAdClose() {
                                finish()
                            }
                        })) {
                    finish()
                }
            }
        }

        findViewById<AnimationScaleImageView>(R.id.shareBtn).apply {
            this.setOnClickListener { ShareUtil.shareLevel(this@ResultActivity, levelInfo!!) }
        }

        findViewById<AnimationScaleImageView>(R.id.scoreBtn).apply {
            this.setOnClickListener { ScoreboardDialog.show(this@ResultActivity) }
        }

        findViewById<TextView>(R.id.rankTV).apply {
            var rankText = getString(
                R.string.result_finish_pic,
                "<font color='#3D9CE2'>" + AppSetting.getTodayPassLevelCount() + "</font>",
                "<font color='#3D9CE2'>" + AppSetting.getTodayDrawPicRank() + "%</font>"
            )
            // Html.fromHtml ignores raw newlines, so they are turned into <br> to keep the line
            // breaks. The two numbers are wrapped in font tags so they show in a different colour.
            rankText = rankText.replace("\n", "<br>")
            text = Html.fromHtml(rankText)
        }

        // Posting waits for layout, so height is measured. Run earlier, height would be 0 and the
        // slide-up would have no distance.
        bottomLayout?.post {
            bottomLayout?.let {
                // 先移到下方再显示，然后滑上来
                it.translationY = it.height * 1.3f
                // The panel becomes opaque only after it has been moved off-screen, so it never
                // appears at its final place before sliding up.
                it.alpha = 1f
                it.animate().translationY(0f).setDuration(200).start()
            }
        }

        welldoneLAV = findViewById<LottieAnimationView>(R.id.welldoneLAV)

        // 处理屏幕高度较低的设备
        if (DevicesUtil.isLowHeightDevice(this)) {
            // On short screens the animation is shrunk to a fixed square and pulled up by a
            // negative top margin.
            val lottieSize = resources.getDimension(com.ts.base.R.dimen.s300).toInt()
            val lp = RelativeLayout.LayoutParams(lottieSize, lottieSize)
            lp.topMargin = -resources.getDimension(com.ts.base.R.dimen.s50).toInt()
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            welldoneLAV?.layoutParams = lp

            val contentLL = findViewById<View>(R.id.contentLL)
            val contentLP = contentLL.layoutParams as RelativeLayout.LayoutParams
            // Halves the existing margin, for example 40px becomes 20px. The same is done for the
            // top menu.
            contentLP.topMargin /= 2
            contentLL.layoutParams = contentLP

            val topMenuLL = findViewById<View>(R.id.topMenuLL)
            val topMenuLP = topMenuLL.layoutParams as RelativeLayout.LayoutParams
            topMenuLP.topMargin /= 2
            topMenuLL.layoutParams = topMenuLP
        }

        val adapter = RankAdapter()
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = object : LinearLayoutManager(this) {}
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.adapter = adapter

        val rowGap = resources.getDimension(com.ts.base.R.dimen.s5).toInt()
        recyclerView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                // Every row except the last gets rowGap below it, so the list ends without
                // trailing space.
                if (position != adapter.itemCount - 1) {
                    outRect.bottom = rowGap
                }
            }
        })
        // Starts at the bottom of the list, where the player row sits, since meSrcIndex is third
        // from last.
        recyclerView!!.scrollToPosition(adapter.itemCount - 1)
        // 屏蔽列表的触摸滑动
        recyclerView!!.setOnTouchListener { _, _ -> true }

        overMeInfoRL = findViewById(R.id.meInfoRL)

        // The rank-up animation runs only when the stored score exceeds the score from before the
        // level.
        if (beforeScore < UserProxy.score) {
            recyclerView!!.post {
                // The outer post waits for the first layout, so onBindViewHolder has set
                // srcMeInfoRL. The extra 450 ms delay comes before the animation starts.
                recyclerView!!.postDelayed({
                    val pos = IntArray(2)
                    // Window coordinates of the real player row are used to place the overlay copy
                    // over it.
                    srcMeInfoRL!!.getLocationInWindow(pos)

                    // 在原位置上方盖一个Me的临时条目，用来做排名上升动画
                    val meTempView = LayoutInflater.from(srcMeInfoRL!!.context)
                        .inflate(
                            R.layout.item_rank_me,
                            null,
                            false
                        )
                    // Wrapping item_rank_me in RankHolder works only because it has the same view
                    // ids as item_rank.
                    val meTempHolder = adapter.RankHolder(meTempView)

                    val lp = RelativeLayout.LayoutParams(srcMeInfoRL!!.width, ViewGroup.LayoutParams.WRAP_CONTENT)
                    lp.leftMargin = pos[0]
                    lp.topMargin = pos[1] - resources.getDimension(R.dimen.s20).toInt()
                    overMeInfoRL!!.addView(meTempHolder.itemView, lp)
                    // Binding at meSrcIndex also sets srcMeInfoRL, so from here on it refers to
                    // this overlay row.
                    adapter.onBindViewHolder(meTempHolder, adapter.meSrcIndex)
                    adapter.setTextColor(meTempHolder, true)
                    // Shows the old score, because the count-up below starts from beforeScore.
                    meTempHolder.scoreTV.text = beforeScore.toString()
                    meTempHolder.itemView.setBackgroundResource(0)
                    val itemContentLL = meTempHolder.itemView.findViewById<View>(R.id.contentLL)
                    // The highlight background moves from the row root to its inner contentLL.
                    itemContentLL.setBackgroundResource(R.drawable.bg_result_rank_item_me)
                    overMeInfoRL!!.visibility = View.VISIBLE

                    // 排名动画的起始值
                    val beforeMeRank = adapter.items[adapter.meSrcIndex].rank
                    // 上升后的排名
                    val afterMeRank = adapter.items[2].rank - 1

                    // A one-shot listener. When the scroll to the top settles, it removes itself,
                    // inserts the real row and drops the overlay.
                    recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                recyclerView.removeOnScrollListener(this)
                                adapter.insertMe(afterMeRank)
                                overMeInfoRL?.removeView(meTempHolder.itemView)
                            }
                        }
                    })

                    val rankPopTV = meTempHolder.itemView.findViewById<TextView>(R.id.rankPopTv)
                    // Shows the gain as a positive number. For example, a rank of 20 before and a
                    // UserProxy.rank of 12 gives "+8".
                    rankPopTV.text = "+" + abs(UserProxy.rank - beforeMeRank)
                    val scorePopTV = meTempHolder.itemView.findViewById<TextView>(R.id.scorePopTv)
                    scorePopTV.text = "+" + abs(UserProxy.score - beforeScore)

                    rankPopTV.animate().alpha(1f).setStartDelay(200).setDuration(300).start()
                    scorePopTV.animate().alpha(1f).setStartDelay(200).setDuration(300).start()

                    // After a small pop in scale, the end action runs the two 1000 ms count-ups
                    // and the scroll to the top together.
                    meTempHolder.itemView.animate()
                        .scaleX(1.06f)
                        .scaleY(1.06f)
                        .setStartDelay(100L)
                        .setDuration(150)
                        .withEndAction {
                            val rankAnim =
                                ValueAnimator.ofInt(beforeMeRank, afterMeRank)
                                    .setDuration(1000)
                            rankAnim.addUpdateListener {
                                meTempHolder.rankTV.text =
                                    it.animatedValue.toString()
                            }
                            rankAnim.start()

                            val scoreAnim =
                                ValueAnimator.ofInt(beforeScore, UserProxy.score)
                                    .setDuration(1000)
                            scoreAnim.addUpdateListener {
                                meTempHolder.scoreTV.text =
                                    it.animatedValue.toString()
                            }
                            scoreAnim.start()

                            // This scroll makes the rows slide behind the fixed overlay, and when
                            // it goes idle it triggers the listener above.
                            recyclerView!!.smoothScrollToPosition(0)
                        }
                        .start()

                    // Runs right away, before the scale animation ends. The overlay hides the gap
                    // left by the removed row.
                    adapter.removeMe()
                }, 450)
            }
        } else {
            // 改变Me的取值
            adapter.items[adapter.meSrcIndex].score = UserProxy.score
            adapter.notifyDataSetChanged()
        }
    }

    private var recyclerView: RecyclerView? = null

    inner class RankAdapter(
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Holds the row taken out by removeMe until insertMe puts it back.
         */
        private var meData: RankUser? = null
        var items = ArrayList<RankUser>()
        /**
         * Set only by insertMe. Until then the player row is drawn with the normal colours and
         * background.
         */
        var isInserted = false
        var meUserColor = Color.parseColor("#76520A")
        var rankNumColor: Int = 0
        var rankNickColor: Int = 0

        /**
         * The list is built from the values before the level, so the player row starts at the old
         * score and rank.
         */
        init {
            items.addAll(
                RankViewModel.createRankListForResult(
                    beforeScore,
                    beforeRank
                )
            )
            rankNumColor = resources.getColor(R.color.rank_num_text_color)
            rankNickColor = resources.getColor(R.color.rank_nickname_text_color)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_rank,
                    parent,
                    false
                )
            return RankHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position == meSrcIndex) {
                // Recycled views make this the view bound at meSrcIndex most recently.
                srcMeInfoRL = holder.itemView as ViewGroup
            }

            val rankHolder = holder as RankHolder
            val rankUser = items[position]
            rankHolder.rankTV.text = rankUser.rank.toString()
            rankHolder.nicknameTV.text = rankUser.nickname.toString()
            rankHolder.scoreTV.text = rankUser.score.toString()
            rankHolder.itemView.tag = position
            if (isInserted && rankUser.isMe()) {
                setTextColor(rankHolder, true)
                holder.itemView.setBackgroundResource(R.drawable.bg_result_rank_item_me)
            } else {
                setTextColor(rankHolder, false)
                holder.itemView.setBackgroundResource(R.drawable.bg_result_rank_item)
            }
            // Avatars load through Glide with the application context and 10px rounded corners.
            Glide.with(App.Instance.getInstance()!!)
                .load(rankUser.getAvatar())
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                .into(rankHolder.avatarIV)
        }

        /**
         * Colours all four texts of a row: the highlight colour for the player, or the two
         * resource colours otherwise.
         */
        fun setTextColor(holder: RankHolder, isMe: Boolean) {
            if (isMe) {
                holder.rankTV.setTextColor(meUserColor)
                holder.nicknameTV.setTextColor(meUserColor)
                holder.scoreTV.setTextColor(meUserColor)
                holder.pointTV.setTextColor(meUserColor)
            } else {
                holder.rankTV.setTextColor(rankNumColor)
                holder.nicknameTV.setTextColor(rankNickColor)
                holder.scoreTV.setTextColor(rankNumColor)
                holder.pointTV.setTextColor(rankNickColor)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Looks up the row views by id. It is used for both the list rows and the overlay copy.
         */
        inner class RankHolder(view: View) : RecyclerView.ViewHolder(view) {
            val rankTV = view.findViewById<TextView>(R.id.rankTV)
            val avatarIV = view.findViewById<ImageView>(R.id.avatarIV)
            val nicknameTV = view.findViewById<TextView>(R.id.nicknameTV)
            val scoreTV = view.findViewById<TextView>(R.id.scoreTV)
            val pointTV = view.findViewById<TextView>(R.id.pointTV)
        }

        fun removeMe() {
            // The index is captured before removal because meSrcIndex depends on itemCount. With
            // 10 items it is 7, but after removal it would be 6.
            val index = meSrcIndex
            meData = items.removeAt(index)
            notifyItemRemoved(index)
        }

        fun insertMe(afterRank: Int) {
            // Does nothing unless removeMe ran first. Otherwise it places the stored row at index
            // 2 with the new rank and current score.
            meData?.let {
                isInserted = true
                it.rank = afterRank
                it.score = UserProxy.score
                items.add(2, it)
                notifyItemInserted(2)
            }
        }

        /**
         * Third row from the end. For example, 10 items gives index 7.
         */
        val meSrcIndex: Int
            get() = itemCount - 3
    }

    /**
     * Container that holds the floating player row during the rank-up animation.
     */
    var overMeInfoRL: ViewGroup? = null
    private var srcMeInfoRL: ViewGroup? = null

    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.face_in,
            R.anim.fade_out
        )
        // After closing, returning to the daily flow is done by starting the daily screen again.
        if (mFrom == ActivityNavigation.PARAM_FROM_DAILY) {
            ActivityNavigation.startDailyActivity(this)
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed and does nothing, so leaving goes through the continue button and its
        // ad logic.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)

    }

    override fun onResume() {
        super.onResume()
        // Lets the animated background run only while the screen is in the foreground.
        bgView?.isPause = false
    }

    override fun onPause() {
        super.onPause()
        bgView?.isPause = true
    }

}
