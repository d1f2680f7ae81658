/*
 * Shows ID card details and opens the upload screen to add or change them. Each onResume and each
 * swipe-to-refresh asks IDCardPresenter for the card. returnIDCardInfo fills the detail panel,
 * keeps the two image ids and the CardInfo, and hides the empty view; onHttpFail hides the panel
 * and shows the empty view instead. Tapping the panel passes the kept ids and CardInfo to
 * IDCardUploadActivity, the empty view's button opens that screen with no extras, and both close
 * this screen.
 */
package com.galvito.module.user.activity

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.user.R
import com.galvito.module.user.entity.CardInfo
import com.galvito.module.user.mvp.contract.IDCardContract
import com.galvito.module.user.mvp.presenter.IDCardPresenter
import com.lib.common.base.BaseHttpActivity
import com.lib.common.widget.TitleBar

/**
 * 证件信息
 */
class IDCardInfoActivity : BaseHttpActivity(), IDCardContract.IView {

    /**
     * Last non-null card received, sent as the "idcardInfo" extra; it stays null until
     * returnIDCardInfo gets a card.
     */
    private var mCardInfo: CardInfo? = null
    /**
     * Assigned in createPresenter. onResume and the refresh listener read it, so it must be set
     * before either runs or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var cardPresenter: IDCardPresenter

    /**
     * Copied from the card in returnIDCardInfo; together with the front id it decides whether the
     * panel tap does anything.
     */
    private var identity_back_image_id: String? = null  //证件反面id

    private var identity_front_image_id: String? = null  //证件正面id

    override fun getLayoutId(): Int {
        return R.layout.activity_idcard_info
    }

    override fun createPresenter(): IBaseContract.IPresenter {
        cardPresenter = IDCardPresenter(this, this)
        return cardPresenter
    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<TitleBar>(R.id.mTitleBar).initTitleBar(this, getString(R.string.id_card_my))
        findViewById<TitleBar>(R.id.mTitleBar).addBackImage(this)

        //空数据视图文案
        val emptyView = findViewById<View>(R.id.view_empty)
        val mTitleEmptyName = emptyView.findViewById<TextView>(R.id.empty_text)
        mTitleEmptyName.text = resources.getString(R.string.no_id_card_information)
        val mTitleEmptyAdd = emptyView.findViewById<TextView>(R.id.empty_btn)
        mTitleEmptyAdd.text = resources.getString(R.string.add_documents)

        findViewById<View>(R.id.in_cardInfo).setOnClickListener {
            // TextUtils.isEmpty is true for null or "", so the tap does nothing only when both ids
            // are missing; one non-empty id is enough to open the upload screen.
            if ((TextUtils.isEmpty(identity_back_image_id)) && (TextUtils.isEmpty(identity_front_image_id))) {
            } else {
                val intent = Intent(this, IDCardUploadActivity::class.java)
                intent.putExtra("identity_back_image_id", identity_back_image_id)
                intent.putExtra("identity_front_image_id", identity_front_image_id)
                intent.putExtra("idcardInfo", mCardInfo)
                startActivity(intent)
                // Finishing removes this screen from the back stack, so the upload screen takes
                // its place.
                finish()
            }
        }

        findViewById<View>(R.id.view_empty).findViewById<TextView>(R.id.empty_btn).setOnClickListener {
            // Opens the upload screen without any card extras, as for a first submission.
            startActivity(IDCardUploadActivity::class.java)
            finish()
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            // The spinner is cleared again in returnIDCardInfo or onHttpFail.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            cardPresenter.getIDCardInfo()
        }
    }

    override fun returnIDCardInfo(cardInfo: CardInfo?) {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        // With a null card only the spinner stops; fields, stored ids and visibility keep their
        // earlier state.
        if (cardInfo != null) {
            identity_back_image_id = cardInfo.identity_back_image_id
            identity_front_image_id = cardInfo.identity_front_image_id
            findViewById<TextView>(R.id.tv_Name).text = cardInfo.name
            findViewById<TextView>(R.id.tv_IssuingAuthority).text = cardInfo.regist_institution
            // Start and end are joined by "至", so start "A" and end "B" show as "A至B".
            val time = cardInfo.valid_start_date + "至" + cardInfo.valid_end_date
            findViewById<TextView>(R.id.tv_ValidityPeriod).text = time
            findViewById<TextView>(R.id.id_CardNumber).text = cardInfo.identity_card_num
            findViewById<View>(R.id.in_cardInfo).visibility = View.VISIBLE
            findViewById<View>(R.id.view_empty).visibility = View.GONE
            mCardInfo = cardInfo
        }
    }

    override fun onHttpFail(msg: String?) {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        // Any failure shows the empty view, even if a card was shown before.
        findViewById<View>(R.id.in_cardInfo).visibility = View.GONE
        findViewById<View>(R.id.view_empty).visibility = View.VISIBLE
    }

    override fun returnIDCardPicMassage() {

    }

    override fun onResume() {
        super.onResume()
        // Refetches each time the screen comes to the front, which covers the first show and
        // coming back from another screen.
        cardPresenter.getIDCardInfo()
    }
}
