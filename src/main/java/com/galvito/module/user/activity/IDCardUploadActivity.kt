/*
 * Runs the ID card capture screen: the user photographs or picks the front and back of an ID card,
 * each image is sent to CheckPicUtil for recognition, and the results are merged into one
 * RecognizeResultInfo held in idCardInfo. The front has to succeed first, because tapping the back
 * needs frontBitmapId and the back check needs a base64 copy of the front image. selectBitmap and
 * onActivityResult share selectImageSource and the request code, which tell showAlbumBitmap where
 * the chosen file path lives and which side it belongs to. Submitting depends on the launch type.
 * It either posts idCardInfo on EventBus and finishes, or uploads it through IDCardPresenter.
 * After an upload, returnIDCardPicMassage pushes name, sex and birthday to the user profile.
 */
package com.galvito.module.user.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.http.ResultBody
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.CheckPicUtil
import com.galvito.app_baselib.utils.IdCardCheckUtil
import com.galvito.app_baselib.utils.UrlPathUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.module.user.R
import com.galvito.module.user.entity.CardInfo
import com.galvito.module.user.http.UserApi
import com.galvito.module.user.mvp.contract.IDCardContract
import com.galvito.module.user.mvp.presenter.IDCardPresenter
import com.bumptech.glide.Glide
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lib.common.activity.CameraPhotographActivity
import com.lib.common.activity.TextInputActivity
import com.lib.common.base.BaseHttpActivity
import com.lib.common.dialog.BottomOptionDialog
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.event.ReloadOrUpdataUserInfoEvent
import com.lib.common.utils.Base64Utils
import com.lib.common.utils.DialogUtils
import com.lib.common.utils.GlideUtil
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.socks.library.KLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_idcard.*

import org.greenrobot.eventbus.EventBus

//身份证验证
@Route(path = "/user/IDCardUploadActivity")
class IDCardUploadActivity : BaseHttpActivity(), IDCardContract.IView {
    /**
     * Presenter callback that carries card info; this screen does nothing with it.
     */
    override fun returnIDCardInfo(cardInfo: CardInfo?) {

    }

    /**
     * Presenter callback that re-requests card info, sends the shown name, sex and birthday to the
     * profile through updataUserInfo, and broadcasts a reload event.
     */
    override fun returnIDCardPicMassage() {
        cardPresenter.getIDCardInfo()
        updataUserInfo()
        EventBus.getDefault().post(ReloadOrUpdataUserInfoEvent())
    }

    /**
     * Closes the loading dialog that the submit confirmation opened, so a failed request does not
     * leave it on screen.
     */
    override fun onHttpFail(msg: String?) {
        closeLoadDialog()
    }

    /**
     * Value TextViews inside the info rows, bound in setViewValue. setIdCardInfo, updataUserInfo
     * and onActivityResult all read them, so they need setViewValue to have run first or the
     * lateinit access throws.
     */
    private lateinit var tvUserName: TextView
    private lateinit var tvUserSex: TextView
    private lateinit var tvUserBirthday: TextView
    private lateinit var tvIdCardNum: TextView

    /**
     * Recognition result under construction. It comes from the "uploadIDCardReturnEvent" extra or
     * from the first successful check, and later checks merge into it instead of replacing it.
     */
    var idCardInfo: RecognizeResultInfo? = null
    /**
     * Stored card details from the "idcardInfo" extra. fixIdCardInfoBefortSubmit uses them to
     * refill the fields of any side that was not re-photographed this session.
     */
    var carInfo: CardInfo? = null
    /**
     * Set to true only after a new recognition of that side succeeds; they decide whether carInfo
     * overwrites that side's fields before upload.
     */
    var isChangeFront: Boolean = false
    var isChangeBack: Boolean = false
    private lateinit var cardPresenter: IDCardPresenter
    private var requestOptions: RequestOptions? = null
    /**
     * Local file paths of images chosen in this session. clearFrontPicPath and clearVersoPicPath
     * reset them. showDialogView reads them for the preview, and the back check reads the front
     * path for its base64.
     */
    private var frontBitmapPath: String? = null
    private var versoBitmapPath: String? = null
    /**
     * Server image ids. Submit needs both to be non-empty, and tapping the back image needs the
     * front id first.
     */
    var frontBitmapId: String? = null
    var versoBitmapId: String? = null

    companion object {
        /**
         * Intent extra key and launch types: 0 is the default when the extra is missing, 1 posts
         * without confirmation, 2 posts after confirmation, and anything else uploads through the
         * presenter.
         */
        const val PIC_TYPE = "PIC_TYPE"
        const val PIC_TYPE_OWN = 0
        const val PIC_TYPE_MEMBER = 1
        const val APPLY_IDENTITY = 2

        @JvmStatic
        fun launch(activity: Activity, type: Int) {
            val mIntent = Intent(activity, IDCardUploadActivity::class.java)
            mIntent.putExtra(PIC_TYPE, type)
            activity.startActivity(mIntent)
        }

        @JvmStatic
        fun launchFromAuthOwner(activity: Activity, requestCode: Int) {
            val mIntent = Intent(activity, IDCardUploadActivity::class.java)
            mIntent.putExtra(PIC_TYPE, APPLY_IDENTITY)
            activity.startActivityForResult(
                    mIntent,
                    requestCode
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_idcard

    override fun initData() {
    }

    override fun initView() {
        // Read once here and captured by the submit listener, so a later intent change has no
        // effect on it.
        var type = intent.getIntExtra(PIC_TYPE, 0)
        if (type == 1) {
            bt_IdCardPicSubmit.text = getString(R.string.confirm)
        }
        idCardInfo = intent.getParcelableExtra("uploadIDCardReturnEvent")

        // When an earlier result already has a front image id, both stored images are shown and
        // the submit button is hidden until a new recognition makes it visible again. Each clear
        // call resets the placeholder before Glide loads the stored image.
        if (idCardInfo?.getFront_image_id() != null) {
            clearFrontPicPath()

            GlideUtil.ins()
                    .displayFrontIDcardImgRectanglePicture(
                            this,
                            idCardInfo?.getFront_image_id(),
                            img_CardFront
                    )
            frontBitmapId = idCardInfo?.getFront_image_id()
            bt_IdCardPicSubmit.visibility = View.GONE
            iv_front_tips_iden.visibility = View.VISIBLE

            clearVersoPicPath()
            GlideUtil.ins()
                    .displayBackIDcardImgRectanglePicture(
                            this,
                            idCardInfo?.getBack_image_id(),
                            img_CardVerso
                    )
            iv_back_tips_iden.visibility = View.VISIBLE
            versoBitmapId = idCardInfo?.getBack_image_id()

        }

        // The delete buttons reset only the local path, the tip and the placeholder; frontBitmapId
        // and versoBitmapId keep their values.
        img_FrontDelete.setOnClickListener {
            clearFrontPicPath()
        }

        img_VersoDelete.setOnClickListener {
            clearVersoPicPath()
        }

        // Bottom sheet with photo-taking tips, closed by its own button.
        tips_tackpidcard.setOnClickListener {
            val dialog = DialogPlus.newDialog(this@IDCardUploadActivity)
                    .setContentHolder(ViewHolder(R.layout.layout_tips_tack_idcard_photo))
                    .setGravity(Gravity.BOTTOM)
                    .create()
            val view = dialog.holderView
            view.findViewById<View>(R.id.btn_close_dialog).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        // Setting imagePath to the server id makes showDialogView prefer the stored image over any
        // local file.
        img_FrontExamine.setOnClickListener {
            imagePath = frontBitmapId
            showDialogView(Constants.FRONT_REQUEST_CODE, R.mipmap.id_card_front)
        }

        img_VersoExamine.setOnClickListener {
            imagePath = versoBitmapId
            showDialogView(Constants.VERSO_REQUEST_CODE, R.mipmap.id_card_verso)
        }

        // The front can be retaken at any time.
        img_CardFront.setOnClickListener { view->
            permissionPhotograph(Constants.FRONT_REQUEST_CODE)
        }

        // The back is only offered once a front id exists, because the back check needs a front
        // image.
        img_CardVerso.setOnClickListener { view->
            if(!frontBitmapId.isNullOrEmpty()){
                permissionPhotograph(Constants.VERSO_REQUEST_CODE)
            }else{
                showToast("请先上传正面")
            }
        }

        // Checks run in order (front id, back id, then the recognized id code), and the first one
        // that fails stops submission with its own toast.
        bt_IdCardPicSubmit.setOnClickListener { view ->
            if (frontBitmapId.isNullOrEmpty())
                showToast(resources.getString(R.string.id_card_selectImage1))
            else if (versoBitmapId.isNullOrEmpty())
                showToast(resources.getString(R.string.id_card_selectImage2))
            else {
                val idcode = idCardInfo?.getIdCardResult()?.getIdCard()?.getIdcode()
                if (IdCardCheckUtil.isValidate(idcode)) {
                    showToast(resources.getString(com.lib.common.R.string.idcard_format_error))
                    return@setOnClickListener
                }
                // Type 1 hands idCardInfo to an EventBus subscriber and closes without any upload
                // or confirmation.
                if (type == 1) {//直接进行认证
                    EventBus.getDefault().post(idCardInfo)
                    finish()
                } else if (type == 2) {
                    DialogUtils.showSimpleDialog(
                            this,
                            "请再次确认识别内容和身份证上信息是否一致？",
                            { view ->
                                showLoadDialog(getString(R.string.id_card_uploading_documents1))
                                EventBus.getDefault().post(idCardInfo)
                                finish()
                            },
                            false,
                            "回去检查"
                    )
                } else {
                    // Other types merge the current ids and stored card data into idCardInfo and
                    // upload it. The outcome comes back through returnIDCardPicMassage or
                    // onHttpFail. When idCardInfo is null, nothing is uploaded.
                    DialogUtils.showSimpleDialog(
                            this,
                            "请再次确认识别内容和身份证上信息是否一致？",
                            { view ->
                                showLoadDialog(getString(R.string.id_card_uploading_documents1))
                                idCardInfo?.let {
                                    fixIdCardInfoBefortSubmit(it)
                                    cardPresenter.uploadIdCardPic(it)
                                }

                            },
                            false
                    )
                }
            }
        }

        //配置Glide
        requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                // 跳过内存缓存
                .skipMemoryCache(true)


        // Explicit image id extras override ids taken from the recognition extra. Any exception in
        // this block is swallowed, and setViewValue still runs afterwards.
        try {

            var str = intent.getStringExtra("identity_back_image_id");
            if (str != null) {
                versoBitmapId = str
            }

            str = intent.getStringExtra("identity_front_image_id")
            if (str != null) {
                frontBitmapId = str
            }

            if (intent.getSerializableExtra("idcardInfo") != null) {
                val cardinfo = intent.getSerializableExtra("idcardInfo") as CardInfo
                carInfo = cardinfo
            }

            if (frontBitmapId != null) {
                clearFrontPicPath()
                GlideUtil.ins()
                        .displayFrontIDcardImgRectanglePicture(
                                this,
                                frontBitmapId,
                                img_CardFront
                        )

                iv_front_tips_iden.visibility = View.VISIBLE

                bt_IdCardPicSubmit.visibility = View.GONE

            }

            if (versoBitmapId != null) {
                clearVersoPicPath()
                GlideUtil.ins()
                        .displayBackIDcardImgRectanglePicture(
                                this,
                                versoBitmapId,
                                img_CardVerso
                        )

                iv_back_tips_iden.visibility = View.VISIBLE

            }

        } catch (e: Exception) {

        }
        // Kept last so the lateinit row TextViews are bound before any recognition or edit result
        // can arrive.
        setViewValue()
    }

    /**
     * Copies the current ids into the result. For each side not re-recognized, it overwrites that
     * side's fields from carInfo. So a name edited through TextInputActivity is replaced by
     * carInfo's name when the front was not retaken. The valid date is rebuilt as start + "-" +
     * end, e.g. "2010.01.01" and "2030.01.01" give "2010.01.01-2030.01.01".
     */
    fun fixIdCardInfoBefortSubmit(recognizeResultInfo: RecognizeResultInfo) {
        recognizeResultInfo.setFront_image_id(frontBitmapId)
        recognizeResultInfo.setBack_image_id(versoBitmapId)
        if (!isChangeFront) {
            carInfo?.let {
                recognizeResultInfo.getIdCardResult().getIdCard().setName(it.getName())
                recognizeResultInfo.getIdCardResult().getIdCard().setIdcode(it.getIdentity_card_num())
                recognizeResultInfo.getIdCardResult().getIdCard().setSex(it.getSex())
                recognizeResultInfo.getIdCardResult().getIdCard().setBirthday(it.getBirthday())
                recognizeResultInfo.getIdCardResult().getIdCard().setAddress(it.getAddress())
            }
        }
        if (!isChangeBack) {
            carInfo?.let {
                recognizeResultInfo.getIdCardResult().getIdCard().setIssue_org(it.getRegist_institution())
                recognizeResultInfo.getIdCardResult().getIdCard().setValid_date(it.getValid_start_date() + "-" + it.getValid_end_date())
            }
        }
    }

    /**
     * Copies only the front-side fields (name, id code, sex, birthday, address) and the front
     * image id, so back-side data from an earlier check survives.
     */
    private fun fixIdCardInfoOngetFront(
            recognizeResultInfo: RecognizeResultInfo,
            result: RecognizeResultInfo
    ) {
        recognizeResultInfo.getIdCardResult().getIdCard().setName(result.getIdCardResult().getIdCard().getName())
        recognizeResultInfo.getIdCardResult().getIdCard().setIdcode(result.getIdCardResult().getIdCard().getIdcode())
        recognizeResultInfo.getIdCardResult().getIdCard().setSex(result.getIdCardResult().getIdCard().getSex())
        recognizeResultInfo.getIdCardResult().getIdCard().setBirthday(result.getIdCardResult().getIdCard().getBirthday())
        recognizeResultInfo.getIdCardResult().getIdCard().setAddress(result.getIdCardResult().getIdCard().getAddress())

        recognizeResultInfo.setFront_image_id(result.getFront_image_id())

    }

    /**
     * Copies only the back image id, valid date and issuing authority, leaving the front fields of
     * the existing result untouched.
     */
    private fun fixIdCardInfoOngetBack(
            idCardInfo: RecognizeResultInfo,
            result: RecognizeResultInfo
    ) {

        idCardInfo.setBack_image_id(result.getBack_image_id())
        idCardInfo.getIdCardResult().getIdCard().setValid_date(result.getIdCardResult().getIdCard().getValid_date())
        idCardInfo.getIdCardResult().getIdCard().setIssue_org(result.getIdCardResult().getIdCard().getIssue_org())
    }

    fun onClick(view: View) {

    }

    /**
     * Full-screen, no-title dialog created in onCreate and reused by every preview in
     * showDialogView.
     */
    lateinit private var dialogs: Dialog

    /**
     * 权限拍照
     */
    @PermissionBegin(
            requestCode = 1001,
            value = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            )
    )
    /**
     * The PermissionBegin annotation on this method asks for storage and camera access under
     * request code 1001. Any tag other than the front code is treated as the back.
     */
    fun permissionPhotograph(tag: Int) {
        if (tag == Constants.FRONT_REQUEST_CODE)
            selectBitmap(Constants.FRONT_REQUEST_CODE)
        else
            selectBitmap(Constants.VERSO_REQUEST_CODE)
    }

    fun permissionCancel() {
    }

    /**
     * Runs when those permissions are refused and hands off to PermissionDialogUtil.
     */
    @PermissionDenied
    fun permissionDenied() {
        PermissionDialogUtil.permissionDenied(this)
    }

    /**
     * Each info row contains tv_title, tv_content and iv_icon. Name and id number open
     * TextInputActivity with the current text, and the edited value returns through
     * onActivityResult under the matching request code. Sex and birthday are read-only, and
     * INVISIBLE keeps their icon space so the rows stay aligned.
     */
    private fun setViewValue() {
        tvUserName = rl_user_name.findViewById(R.id.tv_content)
        tvUserSex = rl_user_sex.findViewById(R.id.tv_content)
        tvUserBirthday = rl_user_birthday.findViewById(R.id.tv_content)
        tvIdCardNum = rl_idcard_num.findViewById(R.id.tv_content)

        rl_user_name.findViewById<TextView>(R.id.tv_title).text = "姓名"
        rl_user_name.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.ic_idcard_edit)
        rl_user_name.setOnClickListener {
            TextInputActivity.launch(
                    this,
                    "姓名",
                    tvUserName.text.toString(),
                    UserInfoActivity.REQUEST_CODE_USER_NAME
            )
        }

        rl_idcard_num.findViewById<TextView>(R.id.tv_title).text = "身份证号"
        rl_idcard_num.findViewById<ImageView>(R.id.iv_icon)
                .setImageResource(R.mipmap.ic_idcard_edit)
        rl_idcard_num.setOnClickListener {
            TextInputActivity.launch(
                    this,
                    "身份证",
                    tvIdCardNum.text.toString(),
                    UserInfoActivity.REQUEST_CODE_USER_IDCARD
            )
        }


        rl_user_sex.findViewById<TextView>(R.id.tv_title).text = "性别"
        rl_user_sex.findViewById<ImageView>(R.id.iv_icon).visibility = View.INVISIBLE

        rl_user_birthday.findViewById<TextView>(R.id.tv_title).text = "出生日期"
        rl_user_birthday.findViewById<ImageView>(R.id.iv_icon).visibility = View.INVISIBLE
    }

    /**
     * Shows the recognized fields and the submit button. Birthday text such as "1990年1月2日" becomes
     * "1990/1/2".
     */
    private fun setIdCardInfo(info: RecognizeResultInfo.IdCardBean) {
        ll_idcard_info.visibility = View.VISIBLE
        tvUserName.text = info.getName()
        tvUserSex.text = info.getSex()
        tvUserBirthday.text =
                info.getBirthday().replace("年", "/").replace("月", "/").replace("日", "")
        tvIdCardNum.text = info.getIdcode()
        bt_IdCardPicSubmit.visibility = View.VISIBLE
    }

    /**
     * Each field prefers what the screen shows and falls back to the recognized card, then to an
     * empty string. The birthday "1990/1/2" is sent as "1990-1-2" and is left out entirely when
     * empty. On success the screen opens the success page with the name and closes; on failure it
     * only shows a toast.
     */
    private fun updataUserInfo() {
        val userInfo = UserInfoEntity()
        val card = idCardInfo?.getIdCardResult()?.getIdCard()
        val userName = if (TextUtils.isEmpty(tvUserName.text)) card?.getName() ?: "" else tvUserName.text.toString()
        val userSex = if (TextUtils.isEmpty(tvUserSex.text)) card?.getSex() ?: "" else tvUserSex.text.toString()
        userInfo.setName(userName)
        userInfo.setSex(getSexCode(userSex))
        if (!TextUtils.isEmpty(tvUserBirthday.text))
            userInfo.setBirthday(tvUserBirthday.text.toString().replace("/", "-"))
        UserApi.getInstance().updateUserInfo(userInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResultBody<Any>> {
                    closeLoadDialog()
                    EventBus.getDefault().post(ReloadOrUpdataUserInfoEvent())
                    IDCardUploadSuccessActivity.launch(this, userName)
                    finish()
                }, Consumer<Throwable> {
                    closeLoadDialog()
                    showToast("修改用户信息失败")
                })
    }

    /**
     * Maps "男" to "1" and "女" to "2"; any other value, including an empty string, becomes "0".
     */
    private fun getSexCode(value: String): String {
        return when (value) {
            "男" -> "1"
            "女" -> "2"
            else -> "0"
        }
    }

    /**
     * Drops the local front path and shows the placeholder again; the front id is not touched.
     */
    private fun clearFrontPicPath() {
        frontBitmapPath = null
        tv_front_tips.visibility = View.GONE
        img_CardFront.setImageResource(R.mipmap.id_card_front)
    }

    private fun clearVersoPicPath() {
        versoBitmapPath = null
        tv_verso_tips.visibility = View.GONE
        img_CardVerso.setImageResource(R.mipmap.id_card_verso)
    }

    /**
     * True when the last chosen source was the camera and false for the gallery. showAlbumBitmap
     * reads it to decide whether the path is an extra or a content URI, and the latest choice
     * applies to whichever side returns.
     */
    private var selectImageSource: Boolean = false

    /**
     * 选择图片
     */
    private fun selectBitmap(code: Int) {
        // Option 0 opens the in-app camera and option 1 the gallery; any other position does
        // nothing. The side's code is used as the request code so onActivityResult can route the
        // result back to that side.
        var lists = resources.getStringArray(R.array.id_card_list_idcard)
        var arraying = arrayListOf<String>()
        arraying.addAll(lists)
        val botDialog = BottomOptionDialog.newInstance(arraying)
        botDialog.setCancelable(true)
        botDialog.show(supportFragmentManager, "id_Card_dialog")
        botDialog.setOnItemClickListener(object : BottomOptionDialog.OnItemClickListener {
            override fun onItemClick(data: String, position: Int) {
                if (position == 0) {
                    selectImageSource = true;
                    val intents = Intent(this@IDCardUploadActivity, CameraPhotographActivity::class.java)
                    intents.putExtra(Constants.KEY_BitmapCode, code)
                    startActivityForResult(intents, code)
                } else if (position == 1) {
                    var intentToPickPic: Intent;
                    // Below API 19 a GET_CONTENT picker is used; newer versions pick from the
                    // external MediaStore images.
                    if (Build.VERSION.SDK_INT < 19) {
                        intentToPickPic = Intent(Intent.ACTION_PICK, null)
                        intentToPickPic.action = Intent.ACTION_GET_CONTENT
                        intentToPickPic.setType("image/*")
                    } else {
                        //通过相册
                        intentToPickPic =
                                Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                )
                        intentToPickPic.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*"
                        )
                    }
                    selectImageSource = false;
                    startActivityForResult(intentToPickPic, code)
                }
            }
        })
    }

    /**
     * One ImageView created on the first preview and reused by later ones.
     */
    private var imgViews: ImageView? = null
    /**
     * Server image id set by the examine buttons just before showDialogView reads it.
     */
    var imagePath: String? = ""

    /**
     * Ensures a loading dialog shown right before finish or a navigation does not outlive the
     * activity's foreground state.
     */
    override fun onPause() {
        super.onPause()
        closeLoadDialog()
    }

    /**
     * cardPresenter is assigned only here, so the submit and callback paths rely on the base class
     * having called this first.
     */
    override fun createPresenter(): IBaseContract.IPresenter {
        cardPresenter = IDCardPresenter(
                this,
                this
        )
        return cardPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitleBar.initTitleBar(this, getString(R.string.id_card_authentication))
        mTitleBar.addBackImage(this)
        // Creates the preview dialog used by showDialogView, which is why dialogs can be lateinit.
        dialogs = Dialog(this, android.R.style.Theme_Black_NoTitleBar)
    }

    /**
     * Only RESULT_OK results that carry data are handled. Image codes go to showAlbumBitmap, while
     * name and id number edits update both the label and idCardInfo so the value shown and the
     * value submitted match.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var thread = Thread.currentThread()
        KLog.i("--onActivityResult-->>>>>>" + thread.name);

        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == Constants.FRONT_REQUEST_CODE) {//正面
                    showAlbumBitmap(data, Constants.FRONT_REQUEST_CODE)
                } else if (requestCode == Constants.VERSO_REQUEST_CODE) {//反面
                    showAlbumBitmap(data, Constants.VERSO_REQUEST_CODE)
                } else if (requestCode == UserInfoActivity.REQUEST_CODE_USER_NAME) {
                    tvUserName.text = data.getStringExtra("content")
                    idCardInfo?.getIdCardResult()?.getIdCard()?.setName(data.getStringExtra("content"))
                } else if (requestCode == UserInfoActivity.REQUEST_CODE_USER_IDCARD) {
                    tvIdCardNum.text = data.getStringExtra("content")
                    idCardInfo?.getIdCardResult()?.getIdCard()?.setIdcode(data.getStringExtra("content"))
                }
            }
        }

    }

    /**
     * 识别所选的身份证图片并显示
     *
     * @param data 拍照或相册返回的数据
     * @param code 正面或反面的请求码
     */
    private fun showAlbumBitmap(data: Intent?, code: Int) {

        // A gallery result is resolved from its content URI, and a failure there leaves imgPath
        // null. A camera result brings the path as an extra.
        var imgPath: String? = null
        if (!selectImageSource) {
            val uri = data?.data
            if (uri != null) {
                try {
                    imgPath = UrlPathUtil.getRealPathFromUri(this, uri)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else {
            imgPath = data?.getStringExtra(Constants.KEY_BitmapPath)
        }
        // An empty path ends here with no message.
        if (!TextUtils.isEmpty(imgPath)) {
            val file = File(imgPath!!)
            // The Glide request is built up front but only attached in a success callback, so a
            // failed check keeps the previous image on screen.
            val gliD = Glide.with(this)
                    .load(file)
                    .apply(requestOptions!!)
            // The first successful front check becomes idCardInfo; later ones merge into it.
            // frontBitmapId is read after the merge, so it always reflects the newest front image.
            if (code == Constants.FRONT_REQUEST_CODE) {
                showLoadDialog(this.getString(R.string.verifying_identity_card))

                CheckPicUtil.ins().checkIDCard(
                        imgPath,
                        object : CheckPicUtil.ICheckResult {
                            override fun checkSucceed(result: RecognizeResultInfo) {
                                closeLoadDialog()
                                if (idCardInfo == null) {
                                    idCardInfo = result
                                } else {
                                    idCardInfo?.let {
                                        fixIdCardInfoOngetFront(it, result)
                                    }
                                }
                                clearFrontPicPath()
                                frontBitmapPath = imgPath
                                frontBitmapId = idCardInfo?.getFront_image_id()
                                gliD.into(img_CardFront)
                                iv_front_tips_iden.visibility = View.VISIBLE
                                isChangeFront = true
                                tv_front_tips.visibility = View.GONE
                                // The visible fields come from this result, not from the merged
                                // idCardInfo.
                                if (result.getIdCardResult() != null) {
                                    if (result.getIdCardResult()?.getIdCard() != null)
                                        setIdCardInfo(result.getIdCardResult()?.getIdCard()!!)
                                }
                            }

                            // An empty error message falls back to a generic "not available"
                            // string.
                            override fun checkFailure(errorMsg: String) {
                                closeLoadDialog()
                                if(errorMsg.isNotEmpty()){
                                    showToast(  errorMsg);
                                }else{
                                    showToast(getString(com.lib.common.R.string.id_card_is_not_available));
                                }
                            }
                        }
                )
            } else if (code == Constants.VERSO_REQUEST_CODE) {
                showLoadDialog(this.getString(R.string.verifying_identity_card))


                // The back check needs the front as base64, taken from the local file when there
                // is one, otherwise from the bitmap currently shown in img_CardFront. If the cast
                // or encoding throws, frontBase64 stays null and the user is asked to upload the
                // front.
                var frontBase64: String?=null;
                try {
                    if (!TextUtils.isEmpty(frontBitmapPath))
                        frontBase64 = CheckPicUtil.bitmapToBase64(frontBitmapPath, false)
                    else {
                        val frontBitmap =
                                img_CardFront.drawable as BitmapDrawable
                        val bitmap = frontBitmap.bitmap
                        frontBase64 = Base64Utils.bitmapToBase64(bitmap)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

                if(frontBase64 == null){
                    closeLoadDialog()
                    Toast.makeText(this, "请上传身份证前照", 1).show()
                }else{
                    CheckPicUtil.ins().checkIDCardBackHasFront(frontBase64,
                            imgPath ,
                            object : CheckPicUtil.ICheckResult {
                                override fun checkSucceed(result: RecognizeResultInfo) {
                                    closeLoadDialog()
                                    clearVersoPicPath()
                                    versoBitmapPath = imgPath
                                    // Unlike the front, the back id is taken straight from this
                                    // result rather than from the merged object.
                                    versoBitmapId = result.getBack_image_id()
                                    if (idCardInfo == null) {
                                        idCardInfo = result
                                    } else {
                                        idCardInfo?.let {
                                            fixIdCardInfoOngetBack(it, result)
                                        }
                                    }
                                    isChangeBack = true
                                    gliD.into(img_CardVerso)
                                    iv_back_tips_iden.visibility = View.VISIBLE

                                    showSubmitButton()
                                }

                                private fun showSubmitButton() {
                                    bt_IdCardPicSubmit.visibility = View.VISIBLE
                                }

                                // On failure the path becomes "". showDialogView's null check then
                                // passes for the back, but its isEmpty check sends it to the
                                // placeholder or the stored image.
                                override fun checkFailure(errorMsg: String) {
                                    closeLoadDialog()
                                    versoBitmapPath = "";
                                    if(errorMsg.isNotEmpty()){
                                        showToast(  errorMsg);
                                    }else{
                                        showToast(getString(com.lib.common.R.string.id_card_is_not_available));
                                    }
                                }
                            })
                }

            }
        }
    }

    /**
     * The preview source is chosen in order: the server id in imagePath, then the local path for
     * that side, then the placeholder resource idCard. The front path is skipped when empty, and
     * the back path only when null.
     */
    private fun showDialogView(code: Int, idCard: Int) {
        var drawablePath: String? = null
        if (code == Constants.FRONT_REQUEST_CODE) {
            if (!TextUtils.isEmpty(frontBitmapPath)) {
                drawablePath = frontBitmapPath
            }
        } else if (code == Constants.VERSO_REQUEST_CODE) {
            if (versoBitmapPath != null)
                drawablePath = versoBitmapPath
        }
        if (imgViews == null) {
            imgViews = ImageView(this)
        }

        imgViews!!.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        imgViews!!.setOnClickListener {
            dialogs.dismiss()
        }

        if (!TextUtils.isEmpty(imagePath)) {
            GlideUtil.ins().displayRectanglePicture(this, imagePath, imgViews)
        } else if (!TextUtils.isEmpty(drawablePath)) {
            Glide.with(this)
                    .load(drawablePath)
                    .apply(requestOptions!!)
                    .into(imgViews!!)
        } else {
            Glide.with(this)
                    .load(idCard)
                    .apply(requestOptions!!)
                    .into(imgViews!!)
        }
        // show is skipped when the dialog is already visible; the content is still replaced with
        // the newly loaded image.
        dialogs.setCancelable(true)
        dialogs.setContentView(imgViews)
        if (!dialogs.isShowing) {
            dialogs.show()
        }
    }
}
