/*
 * Callbacks that HttpConnector.takePicture uses for polling, the new file URL, completion and
 * errors.
 */
package com.velbevo.fastrenovation.network

/* 相机命令的进度回调 */
interface HttpEventListener {
    fun onCheckStatus(newStatus: Boolean)
    fun onObjectChanged(latestCapturedFileId: String?)
    fun onCompleted()
    fun onError(errorMessage: String?)
}
