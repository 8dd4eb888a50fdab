/*
 * Handles the reply to a login request, and every path cancels the login timer first. An error
 * reply, or a reply without an access token, shows a failure toast and stops the progress bar. On
 * success the token, and the nickname and avatar when present, are saved through activity.save
 * before the content view is replaced with activity.selectFragment. Toasts and progress-bar
 * updates are posted with runOnUiThread.
 */
package com.velbevo.fastrenovation

import android.support.v4.app.FragmentTransaction
import android.widget.Toast

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

import java.util.Timer

class LoginCallback(private val activity: MainActivity, private val timer: Timer) : (Request, Response, Result<Login, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<Login, FuelError>) {
        // The Result destructures into (value, error), and only one of the two is non-null.
        val (login, err) = result
        if (err != null) {
            println(" do cancel timer  ")
            timer.cancel()
            activity.runOnUiThread({
                Toast.makeText(
                    activity,
                    "登陆错误，请检查账号密码和网络设置",
                    Toast.LENGTH_LONG
                ).show()
                activity.loginFragment?.stopprogressBar()
            })

            return
        }

        println("code==>:" + login?.code)
        println("msg==>:" + login?.msg)
        // The token itself is not logged
        println("token==>:" + if (login?.data?.access_token != null) "<hidden>" else null)
        println("avatar==>:" + login?.data?.avatar)
        println("nickname==>:" + login?.data?.nickname)

        val token = login?.data?.access_token
        val name = login?.data?.nickname
        val avatar = login?.data?.avatar

        // A reply with no error can still lack a token. That case is treated as wrong credentials
        // and never reaches the save or fragment steps.
        if (token == null) {
            println(" do cancel timer  ")
            timer.cancel()
            activity.runOnUiThread({
                Toast.makeText(
                    activity,
                    "账号密码错误",
                    Toast.LENGTH_LONG
                ).show()
                //stop wait bar
                activity.loginFragment?.stopprogressBar()
            })
            return
        }

        // The token came in time: LoginTimerTask is not needed any more.
        timer.cancel()
        activity.save("token", token)
        // Name and avatar are saved only when the server sent them, so any earlier stored value is
        // left as it is.
        name?.let { activity.save("name", it)  }
        avatar?.let {activity.save("avatar", it)}

        activity.runOnUiThread({
            Toast.makeText(activity, "登陆成功", Toast.LENGTH_SHORT).show()
            activity.loginFragment?.stopprogressBar()
        })

        val fm = activity.supportFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)

        // selectFragment must already be set, or the !! throws a NullPointerException here.
        fragmentTransaction.replace(android.R.id.content, activity.selectFragment!!)
        fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The reply may come after the activity saved its state (the user left the app meanwhile).
        fragmentTransaction.commitAllowingStateLoss()

        println("登陆成功")
    }
}
