/*
 * Rotates a refresh icon: it spins while refreshing, then finishes the turn so it rests at a
 * multiple of 360 degrees. Every frame is copied into currentRotation, so the next call starts
 * from where the last one stopped.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class RefreshSpinEffect(
    private val rotation: Animatable<Float, AnimationVector1D>,
    private val isRefreshing: State<Boolean>,
    private val currentRotation: MutableState<Float>
) {

    suspend fun spin() {
        // The target is fixed at call time, and Restart replays the same 1000 ms turn until the
        // coroutine is cancelled.
        if (isRefreshing.value == true) {
            rotation.animateTo(
                targetValue = currentRotation.value + 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                block = {
                    currentRotation.value = value
                }
            )
        } else if (currentRotation.value % 360f > 0f) {
            // At 450 degrees, for example, the target is 450 + 360 - 90 = 720.
            rotation.animateTo(
                targetValue = currentRotation.value + 360f - (currentRotation.value % 360f),
                animationSpec = tween(1000, easing = LinearEasing),
                block = {
                    currentRotation.value = value
                }
            )
        }
    }
}
