/*
 * Lets the user edit a nickname and pick one of the preset avatars in a 4-column grid, saving both
 * through UserProxy when save is pressed with a non-empty name. The grid adapter holds the chosen
 * index, and the save listener reads it at click time, so nothing is stored until save. A
 * timestamp in the companion makes show() ignore repeat calls within one second.
 */
package com.ts.wordly.common.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ts.base.dialog.BaseDialog
import com.ts.wordly.App
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.util.FixedToastUtil
import com.ixretra.wordaily.word.chanllenge.R

class EditProfileDialog(context: Activity) : BaseDialog(context) {

    private val mRootView: ViewGroup

    companion object {
        var preShowTime: Long = 0L
        fun show(activity: Activity) {
            // Calls under 1000 ms after the last accepted one are dropped, e.g. a second tap at
            // 600 ms does nothing; the timestamp is shared by every caller.
            if (System.currentTimeMillis() - preShowTime > 1000) {
                preShowTime = System.currentTimeMillis()
                EditProfileDialog(activity).show()
            }
        }
    }

    init {
        needShowAnim = false
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_profile, null) as ViewGroup
        // A tap that reaches the root view closes the dialog without saving.
        mRootView.setOnClickListener { dismiss() }

        val adapter = AvatarAdapter()

        val nameET = mRootView.findViewById<EditText>(R.id.nicknameET)
        nameET.setText(UserProxy.nickname)
        // 将光标定位到 EditText 的文本末尾
        nameET.setSelection(UserProxy.nickname.length)
        mRootView.findViewById<View>(R.id.saveBtn).setOnClickListener {
            val nickname = nameET.text.toString()
            // An empty name keeps the dialog open and shows a toast; the text is not trimmed, so a
            // name of only spaces passes and is saved.
            if (nickname.isEmpty()) {
                FixedToastUtil.showShort(R.string.dialog_edit_profile_name)
            } else {
                UserProxy.setNicknameAndAvatarIndex(nickname, adapter.checkPosition)
                dismiss()
            }
        }

        mRootView.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = GridLayoutManager(context, 4)
            it.adapter = adapter
        }

        setContentView(mRootView)
        resetDialogWidth(20, mRootView.findViewById(R.id.cardView))
    }

    inner class AvatarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Starts at the user's stored avatar index and changes only through taps on grid items;
         * save passes it to setNicknameAndAvatarIndex.
         */
        var checkPosition = UserProxy.getAvatarPosition()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return AvatarHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_avatar, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val avatarHolder = holder as AvatarHolder
            avatarHolder.checkedIV.visibility = if (position == checkPosition) View.VISIBLE else View.GONE
            avatarHolder.itemView.tag = position
            avatarHolder.itemView.setOnClickListener {
                // The position comes from the tag set at bind time; notifyDataSetChanged then
                // rebinds every row so the check mark moves from the old item to the new one.
                checkPosition = it.tag as Int
                notifyDataSetChanged()
            }
            Glide.with(App.Instance.getInstance()!!)
                .load(UserProxy.defaultAvatarArray[position])
                .apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                .into(avatarHolder.avatarIV)
        }

        override fun getItemCount(): Int {
            return UserProxy.defaultAvatarArray.size
        }

        inner class AvatarHolder(view: View) : RecyclerView.ViewHolder(view) {
            val avatarIV: ImageView = view.findViewById(R.id.avatarIV)
            val checkedIV: ImageView = view.findViewById(R.id.checkedIV)
        }
    }

}
