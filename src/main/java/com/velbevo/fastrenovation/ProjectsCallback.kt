/*
 * Handles the reply to a create-project request. A transport error only shows a toast. Otherwise
 * the body is parsed into mProject. Code 100 stores json.data as activity.projectID and opens
 * ReadyFragment. Code 400400 reports a duplicate name, and any other code reports a generic error.
 * Every toast uses the application context.
 */
package com.velbevo.fastrenovation

import android.support.v4.app.FragmentTransaction
import android.widget.Toast

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.google.gson.Gson

class ProjectsCallback(private val activity: MainActivity) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<String, FuelError>) {
        val (pro, err) = result
        if (err != null) {
            activity.runOnUiThread {
                Toast.makeText(activity.application, "项目名已经存在或者网络错误", Toast.LENGTH_LONG).show()
            }
            println("::===>net work erro ")
        }else {

            println("::==>" + pro)
            val json = Gson().fromJson(pro, mProject::class.java)

            if (json.code == 100) {
                println("::===>succeed" + json.code)
                // projectID is assigned before the fragment switch is posted to the UI thread, so
                // it is already set when ReadyFragment is shown.
                activity.projectID = json.data

                activity.runOnUiThread {
                    Toast.makeText(activity.application, "新建项目成功", Toast.LENGTH_LONG).show()

                    val ft = activity.supportFragmentManager.beginTransaction()
                    val scanFragment = ReadyFragment()
                    ft.replace(android.R.id.content, scanFragment)
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    // Added to the back stack, so Back returns from ReadyFragment to the previous
                    // screen.
                    ft.addToBackStack(null)
                    ft.commit()
                }


            } else {
                if(json.code == 400400) {
                    println("json.code == 400400")
                    //存在相同
                activity.runOnUiThread {
                    Toast.makeText(activity.application, "项目名已经存在", Toast.LENGTH_LONG).show()

                }
                }
                else{
                    // Every code other than 100 and 400400 reaches this branch, whatever the log
                    // line prints.
                    println("json.code == 400401")
                    activity.runOnUiThread {
                        Toast.makeText(activity.application, "网络出错，请稍后再试", Toast.LENGTH_LONG).show()

                    }
                }

            }

        }
    }
}
