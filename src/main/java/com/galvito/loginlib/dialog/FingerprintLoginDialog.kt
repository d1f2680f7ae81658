/*
 * Dialog that asks for a fingerprint and, on success, starts a fingerprint login through the host
 * BaseLoginActivity's presenter using the stored login phone. convertView binds the views, gets
 * the FingerprintManager, and then builds an AndroidKeyStore AES key and a cipher from it.
 * onResume hands that cipher to startListening, which starts an authentication session with a
 * fresh CancellationSignal. onPause and the cancel button end the session through stopListening.
 * The callback writes errors, hints, success or failure into the status text.
 */
package com.galvito.loginlib.dialog

import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.view.View
import android.widget.TextView

import com.galvito.app_baselib.base.BaseDialogFragment
import com.galvito.app_baselib.utils.SharedPreferencesUtils
import com.galvito.loginlib.R
import com.galvito.loginlib.activity.BaseLoginActivity

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * 指纹登录弹框
 */
class FingerprintLoginDialog : BaseDialogFragment() {

    companion object {
        /**
         * 获取实例对象
         */
        @JvmStatic
        fun newInstance(): FingerprintLoginDialog {
            return FingerprintLoginDialog()
        }
    }

    /**
     * 秘钥密匙key
     */
    private val DEFAULT_KEY_NAME = "default_key"

    /**
     * 加密器
     */
    private var mCipher: Cipher? = null

    /**
     * 秘钥仓库
     */
    private var keyStore: KeyStore? = null

    /**
     * 指纹管理器
     */
    private var fingerprintManager: FingerprintManager? = null

    /**
     * 指纹状态
     */
    private lateinit var fingerprintStatus: TextView

    /**
     * 取消
     */
    private lateinit var btn_cancel: TextView

    /**
     * 指纹授权取消主动通知系统结束
     */
    private var mCancellationSignal: CancellationSignal? = null

    override fun getLayoutId() = R.layout.dialog_fingerprint

    override fun convertView(holder: View?, dialog: BaseDialogFragment?) {
        // holder!! throws if the base class passes a null view.
        fingerprintStatus = holder!!.findViewById(R.id.fingerprintStatus)
        btn_cancel = holder!!.findViewById(R.id.btn_cancel)
        btn_cancel.setOnClickListener {
            stopListening()
            dismiss()
        }
        // context!! requires the fragment to be attached when convertView runs.
        fingerprintManager =
            context!!.getSystemService(FingerprintManager::class.java)
        // initKey must run before initCipher, because initCipher loads the key by DEFAULT_KEY_NAME
        // and its cast fails if no key exists.
        initKey()
        initCipher()
    }


    override fun onResume() {
        super.onResume()
        // mCipher!! depends on convertView having already run initCipher. Each resume starts a new
        // authentication session with the same cipher.
        startListening(mCipher!!)
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here stops the sensor while the dialog is not in the foreground. The next
        // onResume listens again.
        stopListening()
    }




    /**
     * 初始化秘钥
     */
    private fun initKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
            // load(null) initialises the AndroidKeyStore provider, which takes no stream or
            // password.
            keyStore?.load(null)
            // A key is generated under the same alias every time convertView runs. Because user
            // authentication is required, using the key is tied to the fingerprint check. CBC and
            // PKCS7 must match the transformation string in initCipher.
            val keyBuilder = KeyGenParameterSpec.Builder(
                DEFAULT_KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            keyGenerator.init(keyBuilder.build())
            keyGenerator.generateKey()
        } catch (e: Exception) {
            // Any key store or generation failure is rethrown unchecked, so the dialog fails
            // instead of showing without a key.
            throw RuntimeException(e)
        }

    }

    /**
     * 初始化加密器
     */
    private fun initCipher() {
        try {
            // The cast throws if the key store or the key is null. That exception is wrapped like
            // every other failure here.
            val key = keyStore?.getKey(DEFAULT_KEY_NAME, null) as SecretKey
            val cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7
            )
            // Encrypt mode with no IV lets the cipher create its own. The cipher only needs to be
            // initialised for the CryptoObject to bind it to authentication.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            setCipher(cipher)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

    /**
     * 设置加密器
     * @param cipher
     */
    private fun setCipher(cipher: Cipher) {
        mCipher = cipher
    }

    /**
     * 主动开启指纹监听
     * @param cipher
     */
    private fun startListening(
        cipher: Cipher) {
        // A fresh signal is created for each session, since stopListening cancels the old one and
        // clears the field.
        mCancellationSignal = CancellationSignal()
        val mCryptoObject: FingerprintManager.CryptoObject? =
            FingerprintManager.CryptoObject(cipher)
        //指纹鉴权
        fingerprintManager?.authenticate(mCryptoObject,
            mCancellationSignal,
            0,
            object : FingerprintManager.AuthenticationCallback() {
                // An error ends this session. The text is only shown, and no new session starts
                // until the next onResume.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    fingerprintStatus.text = errString
                }

                // Help messages are recoverable hints, and the same session keeps listening.
                override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                    fingerprintStatus.text = helpString
                }

                override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                    fingerprintStatus.text = "成功"
                    // 指纹授权成功
                    if (activity is BaseLoginActivity) {
                        val baseLoginActivity = activity as BaseLoginActivity
                        baseLoginActivity.showLoadDialog()
                        (activity as BaseLoginActivity).presenter.fingerprintLogin(
                        SharedPreferencesUtils.getLoginPhone()
                        )
                    }
                    dismiss()

                }

                // A non-matching finger does not end the session, so another attempt can follow.
                override fun onAuthenticationFailed() {
                    fingerprintStatus.text = "失败"
                }
            },
            null)
    }

    /**
     * 主动结束监听
     */
    private fun stopListening() {
        // The null check makes repeated calls a no-op, for example the cancel button followed by
        // onPause.
        if (mCancellationSignal != null) {
            mCancellationSignal?.cancel()
            mCancellationSignal = null
        }
    }

}
