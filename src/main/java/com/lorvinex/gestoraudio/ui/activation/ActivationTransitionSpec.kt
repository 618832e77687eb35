/*
 * Transition for Boolean-keyed animated content: the incoming content fades in over 200 ms while
 * the outgoing content fades out over 150 ms.
 */
package com.lorvinex.gestoraudio.ui.activation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

private object ActivationTransitionSpec: (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    /**
     * The scope is ignored, so both directions use this same transition.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform =
        fadeIn(tween(200)) togetherWith fadeOut(tween(150))
}
