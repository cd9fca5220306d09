/*
 * Shows a WebFragment in the layout's frame and passes it the "url" string extra from the
 * launching intent.
 */
package com.velratix.oubin.web

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.renvatia.ennui.R

class CommonWebAct:AppCompatActivity(){

    /**
     * Holds the fragment created in onCreate; it stays null until then.
     */
    var webFragment:WebFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web)

        // 创建Fragment
        val fragment = WebFragment()
        webFragment = fragment

        // 从Activity获取数据，设置Fragment参数
        val receivedData = intent.getStringExtra("url")
        // The url is null when the intent has no "url" extra. It is set before the transaction is
        // committed.
        fragment.url = receivedData

        // 获取 FragmentManager
        val fragmentManager: FragmentManager = supportFragmentManager

        // 开始 Fragment 事务
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()

        // 添加 Fragment 到 Activity 中
        fragmentTransaction.add(R.id.framelayout, fragment)

        // 提交事务
        fragmentTransaction.commit()



    }


}
