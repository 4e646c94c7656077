/*
 * Base class for the app's screens. onCreate sets the subclass's root view, styles the system bars
 * with ImmersionBar, then calls initView, initListener and initData in that fixed order, so
 * listeners can rely on views existing and data loading can rely on both. It also adds helpers for
 * toasts and for starting activities.
 */
package com.calretra.proxy.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import com.calretra.proxy.R
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getContentView(): View

    abstract fun initView()

    abstract fun initListener()

    abstract fun initData()

    /**
     * Subclasses that override onCreate must call super, because this method installs the content
     * view and runs the three init hooks.
     */
    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())
        //Style the navigation and status bars
        val immersionBar = ImmersionBar.with(this)
        immersionBar.navigationBarColor(getNavigatorBarColor())
        immersionBar.navigationBarDarkIcon(true)
        immersionBar.statusBarDarkFont(false)
        immersionBar.init()
        //User interface initialization
        initView()
        //User interaction initialization
        initListener()
        //Data initialization
        initData()
    }

    protected fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    protected fun navigation(clazz: Class<*>) {
        this.navigation(clazz, null)
    }

    protected fun navigation(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Extras are copied only when a bundle is given; the public overload passes null, so it starts
     * a plain explicit intent.
     */
    private fun navigation(clazz: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, clazz)
        bundle?.let {
            intent.putExtras(it)
        }
        startActivity(intent)
    }

    private fun getNavigatorBarColor(): Int {
        return R.color.white
    }
}
