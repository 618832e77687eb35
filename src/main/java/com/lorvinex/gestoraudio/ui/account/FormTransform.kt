/*
 * Supplies the transition for content animated on a Boolean key. New content fades in over 200 ms
 * while old content fades out over 150 ms, whichever way the value changed, since the scope is not
 * consulted.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

object FormTransform : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
        override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform =
            fadeIn(animationSpec = tween(200)) togetherWith fadeOut(animationSpec = tween(150))
    }
