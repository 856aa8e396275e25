/*
 * Test helpers that run the main looper and find, read and click Compose semantics nodes anywhere
 * in a view tree.
 */
package unnamed

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Tries 500 times with a 10 ms sleep in between, about five seconds plus looper work, before
 * failing the test.
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/**
 * Walks view groups depth first and flattens each Compose root's semantics tree. Views inside a
 * Compose root are not visited.
 */
fun nodes(view: View): List<SemanticsNode> = when (view) {
    is RootForTest -> flatten(view.semanticsOwner.rootSemanticsNode)
    is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
    else -> emptyList()
}

private fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::flatten)

/**
 * Null for nodes without text; several text values are joined with commas.
 */
val SemanticsNode.text get() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

fun texts(view: View) = nodes(view).mapNotNull { it.text }

fun click(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke()

fun List<SemanticsNode>.withText(text: String) = first { it.text == text }
