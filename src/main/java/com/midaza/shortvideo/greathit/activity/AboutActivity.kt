/*
 * Shows the about screen: a version label, entries that open the agreement and privacy pages, and
 * a hidden device-info text. onCreate inflates the layout before showVersion runs, because
 * showVersion and bindClickListeners both look up views in that layout. Taps on the app name count
 * clickCountdown down. Once it reaches zero, each further tap reveals and refills the info text,
 * and tapping that text copies it to the clipboard.
 */
package com.midaza.shortvideo.greathit.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.telravik.tool.utils.ClipboardUtils
import com.midaza.shortvideo.greathit.R
import com.xm.ark.base.services.IModuleSceneAdService
import com.xm.ark.base.services.ModuleService
import com.xm.ark.support.functions.FunctionEntrance

import unnamed.AppInfoProvider
import unnamed.ChannelInfo
import unnamed.DeviceInfo

class AboutActivity : Activity() {

    // taps on the app name left before the device info is shown
    private var clickCountdown = 8

    fun showVersion(){
        findViewById<TextView>(R.id.about_app_version).text = String.format("Version %s", AppUtils.getAppVersionName())
        bindClickListeners()
    }

    fun bindClickListeners(){
        findViewById<ImageView>(R.id.about_back).setOnClickListener {
            onBackClick(it)
        }
        findViewById<LinearLayout>(R.id.about_proto).setOnClickListener {
            onAgreementClick(it)
        }
        findViewById<LinearLayout>(R.id.about_privacy).setOnClickListener {
            onPrivacyClick(it)
        }
        findViewById<TextView>(R.id.about_app_name).setOnClickListener {
            onAppNameClick(it)
        }

        findViewById<TextView>(R.id.app_info).setOnClickListener {
            onAppInfoClick(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        showVersion()
    }


    private fun onBackClick(view: View) {
        finish()
    }
    private fun onAgreementClick(view: View) {
        FunctionEntrance.launchAgreementPage(this)
    }

    private fun onPrivacyClick(view: View) {
        FunctionEntrance.launchPolicyPage(this)
    }

    /**
     * Starting from 8, taps one to eight only decrement. Taps five to eight toast the remaining
     * count 3, 2, 1 and 0, and the ninth and later taps show the info.
     */
    private fun onAppNameClick(view: View) {
        if (clickCountdown == 0) {
            findViewById<TextView>(R.id.app_info).visibility = View.VISIBLE
            val adService = ModuleService.getService<IModuleSceneAdService>(IModuleSceneAdService::class.java)
            // The text is rebuilt on every unlocked tap from the channel, raw channel, activity
            // channel, device id and ad SDK version name.
            findViewById<TextView>(R.id.app_info).text = String.format("渠道：%s===%s 活动渠道：%s 设备:%s sdk版本:%s ", AppInfoProvider.getChannel(this), AppInfoProvider.getRawChannel(this),ChannelInfo.getActivityChannel(),DeviceInfo.getDeviceId(this),adService.getSDKVersionName())
        } else {
            clickCountdown--
            if (clickCountdown <= 3) {
                val str = String.format("还有%s展示设备信息", clickCountdown)
                ToastUtils.showShort(str)
            }
        }
    }

    private fun onAppInfoClick(view: View) {
        copyText(findViewById<TextView>(R.id.app_info))
    }

    private fun copyText(v: TextView?) {
        // Nothing is copied or toasted when the view is null or its text is empty.
        if (v != null && !TextUtils.isEmpty(v.text)){
            ClipboardUtils.copyText(this, v.text.toString())
            ToastUtils.showShort("复制成功")
        }
    }

}
