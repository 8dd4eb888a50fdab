/*
 * Polls a camera over HTTP until it answers, then runs a short setup handshake and swaps in the
 * host activity's shoot screen. onResume starts a self-rescheduling runnable that sends a probe
 * every 2 seconds. The first probe whose reply has a non-empty name and state stops the polling
 * and calls tryGetSession. That method either passes the new session id to tryChangeClientVersion
 * or, if the request fails, switches screens straight away. onStop and onDestroy stop the polling
 * and cancel the probe in flight.
 */
package com.velbevo.fastrenovation

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class ReadyFragment : Fragment() {

    /**
     * Number of probes sent. It is never reset, so it keeps counting across resumes.
     */
    var count = 0;
    val handler = Handler()
    /**
     * Each tick first cancels the previous probe if it is still pending, so only one probe is
     * tracked at a time. It then queues the next tick before sending, so polling continues even
     * when a probe never answers. For example, the third tick runs about 6 seconds after onResume
     * and prints count 3.
     */
    var runnable = object : Runnable {
        override fun run() {
            checkContectReq?.cancel()
            checkContectReq = null
            handler.postDelayed(this, 2000)
            ++count
            println(" try connect to camera wifi $count time")
            // Stop polling once the camera has answered
            checkCameraConnect {
                // Inside this lambda, this is the runnable, so the call removes the tick that this
                // run already queued and ends the polling.
                handler.removeCallbacks(this)

            }
        }
    }
    /**
     * Latest probe, kept so the next tick or onStop/onDestroy can cancel it. It is set to null
     * only after cancelling.
     */
    internal var checkContectReq: CancellableRequest? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ready_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // The first probe goes out 2 seconds after resume, not immediately.
        loopCheckContect()
    }

    private fun loopCheckContect() {
        handler.postDelayed(runnable, 2000)
    }

    @SuppressLint("ResourceAsColor")
    internal fun checkCameraConnect(callback: () -> Unit) {
        val body = "{ \n    \"name\": \"camera.startSession\", \n    \"parameters\": {} \n}"
        checkContectReq = Fuel.post("http://192.168.1.1/osc/commands/execute")
                .header("Content-Type", "application/json;charset=utf-8").header("Accept", "application/json")
                .body(body).response { request, response, result ->
                    var reStr = String(response.body().toByteArray(), Charsets.UTF_8)

                    // An empty or non-JSON body (no camera yet) parses to null.
                    var json = try { Gson().fromJson(reStr, ProjectDetailFragment.CheckCameraConnect::class.java) } catch (e: JsonSyntaxException) { null }

                    // When parsing gives null, both safe calls give null and isNullOrEmpty returns
                    // true, so a missing camera never passes this check.
                    if (!json?.name.isNullOrEmpty() && !json?.state.isNullOrEmpty()) {
                        println("check camera connect get $reStr")
                        callback()
                        println(" 连接相机成功！")
                        tryGetSession()
                    }
                }
    }

    override fun onStop() {
        super.onStop()
        // Only the polling and the probe are stopped here. Handshake requests are not stored, so
        // they can still complete later.
        handler.removeCallbacks(runnable)
        checkContectReq?.cancel()
        checkContectReq = null
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
        checkContectReq?.cancel()
        checkContectReq = null
    }

    /**
     * On a parsed reply, an empty sessionId ends the flow silently, and any other id moves on to
     * set the client version. If the request or parsing fails, the code goes straight to the shoot
     * screen.
     */
    private fun tryGetSession() {
        val body = "{ \n    \"name\": \"camera.startSession\", \n    \"parameters\": {} \n}"
        Fuel.post("http://192.168.1.1/osc/commands/execute")
                .header("Content-Type", "application/json;charset=utf-8").header("Accept", "application/json")
                .body(body)
                .responseObject(StartSession.Deserializer()) { _, _, result ->
                    val (start, error) = result
                    if (start != null && error == null) {
                        if (start.results.sessionId == "") {
                            println(" session id is null ")
                            return@responseObject
                        }

                        println("${start.results.sessionId}")

                        tryChangeClientVersion(start.results.sessionId)
                    } else {
                        println("execute error-->1");
                        // Toasts and fragment transactions run on the UI thread. If activity is
                        // null, nothing happens. The host must be a MainActivity whose
                        // shootFragment is already set.
                        activity?.runOnUiThread {
                            Toast.makeText(activity, "已经连接到相机", Toast.LENGTH_SHORT).show()

                            val ft = fragmentManager?.beginTransaction()

                            val a = activity as MainActivity
                            ft?.replace(android.R.id.content, a.shootFragment!!);
                            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft?.addToBackStack(null);
                            // The reply may come after the activity saved its state.
                            ft?.commitAllowingStateLoss();

                        }
                    }
                }
    }

    /**
     * Sets clientVersion 2 on the given session. Only a reply whose name is camera.setOptions and
     * whose state is done leads to the shoot screen. Any other reply or error is only logged.
     */
    internal fun tryChangeClientVersion(sessionID: String) {
        val body = "{ \n    \"name\": \"camera.setOptions\", \n    \"parameters\": { \n        \"sessionId\": \"" + sessionID + "\", \n        \"options\": { \n            \"clientVersion\": 2 \n        } \n    } \n}";

        Fuel.post("http://192.168.1.1/osc/commands/execute")
                .header("Content-Type", "application/json;charset=utf-8").header("Accept", "application/json")
                .body(body)
                .responseObject(ClientVersion.Deserializer()) { _, _, result ->
                    val (clientVersion, error) = result
                    if (clientVersion != null && error == null) {

                        if (clientVersion.name  == "camera.setOptions" && clientVersion.state == "done") {
                            println("ChangeClientVersion-->done :succeed")
                            activity?.runOnUiThread {
                                Toast.makeText(activity, "已经连接到相机", Toast.LENGTH_SHORT).show()

                                val ft = fragmentManager?.beginTransaction()

                                val a = activity as MainActivity
                                ft?.replace(android.R.id.content, a.shootFragment!!);
                                ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                ft?.addToBackStack(null);
                                ft?.commitAllowingStateLoss();

                            }
                        } else {
                            println("ChangeClientVersion-->done : fail ")
                        }
                    } else {

                        println("execute error-->2")
                        println("the is theta V use web api 2.1")
                    }
                }
    }
}
