/*
 * Builds a coroutine block that starts one child job per image. It waits for all of them, then
 * runs a batch upload when uploadType is 0, or adds the photos to an existing project when it is
 * 1.
 */
package com.velbevo.fastrenovation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun UploadFragment.doupload2Block(images: List<String>):suspend CoroutineScope.() -> Unit {
    return {

        val a = activity as MainActivity
        var works = ArrayList<Job>()
        var photos = images
        var size = photos.size
        for (i in 0 until size) {

            var photo = photos.get(i)
            // Titles are matched to images by index, so photosTitle needs at least as many entries
            // as there are images.
            var t = a.photosTitle.get(i)
            var work = launch { uploadImageWithBlocking(i, photo, t).join() }
            works.add(work)

        }
        works.map { it.join() }
        println("upload photo succeed: ${uploadeds.size}")
        println("uploadtype${uploadType}")
        // Any other uploadType skips the follow-up step.
        when (uploadType) {
            0 -> {
                batchUploadAll()
            }
            1 -> {
                bathAddPhotoToProjectExisted()
            }
        }

    }
}
