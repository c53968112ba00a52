/*
 * Robolectric UI tests that launch MainActivity and drive it by clicking text nodes. Results are
 * checked in the UI, in the settings preferences, in NovaColors and in files under the app's
 * folders. Image and document pickers are answered through the shadow activity's queue of started
 * activities, so no real picker runs. The tests cover page switching, server and sub-server
 * selection, and each settings action.
 */
package com.zennotra.novaclient

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions.SetProgress
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyIsDefined
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zennotra.novaclient.router.main.servers
import com.zennotra.novaclient.router.main.settings
import com.zennotra.novaclient.ui.theme.NovaColors
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * The activity is launched anew for each test, and its onCreate reloads NovaColors.theme from
     * the preferences.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * With substring matching, "Settings" also finds the page title, and "Join: creative" finds
     * the join line.
     */
    private fun node(text: String) = rule.onNodeWithText(text, substring = true)
    private fun click(text: String) = node(text).performClick()
    /**
     * A node counts as selected when one of its modifiers is a border element, matched by its
     * class's simple name.
     */
    private fun bordered(text: String) = node(text).fetchSemanticsNode().layoutInfo.getModifierInfo()
        .any { it.modifier::class.simpleName == "BorderModifierNodeElement" }
    /**
     * Reads the raw stored value, which is null for a key never written.
     */
    private fun setting(key: String) = rule.activity.settings().all[key]

    // Answers the picker that the last click started; a null uri cancels it.
    private fun pick(uri: Uri?) = shadowOf(rule.activity).run {
        // 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK, and the intent carries the picked
        // uri back to the launcher's callback.
        receiveResult(peekNextStartedActivityForResult().intent, if (uri == null) 0 else -1, Intent().setData(uri))
    }

    @Test fun navigationBarSwitchesPagesThatShowTheirContent() {
        click("Settings")
        // One node is the navigation label and the other is the settings page title.
        rule.onAllNodesWithText("Settings").assertCountEquals(2)
        listOf("Overlay opacity", "Overlay icon", "GUI Theme", "Import Config", "Export Config").forEach { node(it).assertExists() }
        node("Nova Hub").assertDoesNotExist()
        click("Servers")
        servers.forEach { node(it.name).assertExists(); node("${it.address}:${it.port}").assertExists() }
    }

    @Test fun serverWithoutSubServersBecomesTheServerToJoin() {
        click("Creative")
        assertTrue(bordered("Creative"))
        assertFalse(bordered("Nova Hub"))
        node("Join: creative").assertExists()
    }

    @Test fun subServerBecomesTheServerToJoin() {
        click("Nova Hub")
        click("Survival")
        node("Survival").assertDoesNotExist()
        node("Join: survival").assertExists()
    }

    @Test fun dismissingTheDialogKeepsTheSelections() {
        click("Creative")
        click("Nova Hub")
        // Waiting lets the dialog's window be created before the latest dialog is fetched.
        rule.waitForIdle()
        ShadowDialog.getLatestDialog().onBackPressed()
        node("Skyblock").assertDoesNotExist()
        assertTrue(bordered("Nova Hub"))
        node("Join: creative").assertExists()
    }

    @Test fun setsOverlayOpacity() {
        click("Settings")
        click("Overlay opacity")
        // The slider exposes SetProgress. Setting 0.25f runs its value callback, which writes the
        // preference at once.
        rule.onNode(keyIsDefined(SetProgress)).performSemanticsAction(SetProgress) { it(0.25f) }
        assertEquals(0.25f, setting("opacity"))
    }

    @Test fun picksOverlayIcon() {
        click("Settings")
        click("Overlay icon")
        // A cancelled pick leaves the icon preference unwritten.
        pick(null)
        assertNull(setting("icon"))
        click("Overlay icon")
        pick(Uri.parse("content://media/7"))
        assertEquals("content://media/7", setting("icon"))
        node("Overlay icon set").assertExists()
    }

    @Test fun choosesGuiTheme() {
        click("Settings")
        click("GUI Theme")
        // The theme changes as soon as it is clicked; the dialog closes only through Close below.
        click("Light")
        assertEquals("Light", NovaColors.theme)
        assertEquals("Light", setting("theme"))
        click("Close")
        node("Select GUI Theme").assertDoesNotExist()
    }

    @Test fun exportsConfig() {
        click("Settings")
        // The button may lie below the visible part of the scrolling column, so it is scrolled
        // into view first.
        node("Export Config").performScrollTo().performClick()
        // With the name still blank, Save writes nothing, so the configs folder is never created.
        click("Save")
        assertFalse(rule.activity.filesDir.resolve("configs").exists())
        rule.onNode(hasSetTextAction()).performTextInput("mine")
        click("Save")
        val config = JSONObject(rule.activity.filesDir.resolve("configs/mine.json").readText())
        // The theme is "Dark" because nothing changed it, and the default is themes[0].
        assertEquals("Dark", config.getString("theme"))
        node("Saved mine.json").assertExists()
    }

    @Test fun importsConfig() {
        val file = rule.activity.cacheDir.resolve("c.json")
        // The document holds all three keys, which the import requires.
        file.writeText("""{"opacity":0.5,"icon":"content://media/3","theme":"Light"}""")
        click("Settings")
        node("Import Config").performScrollTo().performClick()
        pick(Uri.fromFile(file))
        node("Config imported").assertExists()
        assertEquals("content://media/3", setting("icon"))
        assertEquals(0.5f, setting("opacity"))
        // "Light" appears as the subtitle of the theme card, showing the imported theme.
        node("Light").assertExists()
    }
}
