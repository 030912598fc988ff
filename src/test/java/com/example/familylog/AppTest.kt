/*
 * Robolectric UI tests drive MainActivity by finding nodes by their text, clicking them and typing
 * into them. They wait on node counts, because Room writes and flow updates arrive asynchronously,
 * and they check stored events by reading the database directly. The helpers build the common
 * setup: a group named Home, opened, with kids added. Each test relies on an empty database, which
 * clearDb restores afterwards.
 */
package com.example.familylog

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.familylog.data.AppDb
import com.example.familylog.data.KidEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The jobs, through MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class AppTest {
    /**
     * Launches MainActivity for each test, and the nodes are looked up through this rule.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** The database outlasts each activity, as it does in use: each test starts on empty tables. */
    @After fun clearDb() {
        // The database is fetched through the activity context after each test and wiped, so rows
        // left by one test cannot leak into the next.
        val db = AppDb.get(rule.activity)
        // Runs on Dispatchers.IO because Room rejects clearAllTables on the main thread.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
    }

    /**
     * Counts exact text matches; zero means the text is gone.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    /**
     * Waits up to five seconds for exactly this many matches. With times = 0 it waits for
     * something to disappear.
     */
    private fun waitFor(text: String, times: Int = 1) = rule.waitUntil(5_000) { count(text) == times }
    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * Vertical position in the root, used to check the order of list rows.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    private fun addGroup(name: String, preset: String) {
        type("Group name", name)
        click(preset)
        click("Add group")
    }

    /**
     * Waiting for the template label confirms that the preset's templates were seeded and that the
     * group screen is showing.
     */
    private fun openGroupWithKids(vararg kids: String, preset: String = "Family", template: String = "Money") {
        addGroup("Home", preset)
        waitFor("Home")
        click("Home")
        waitFor(template)
        for (kid in kids) {
            type("Kid name", kid)
            click("Add kid")
            waitFor(kid)
        }
    }

    private fun menu(template: String, item: String) {
        rule.onNodeWithContentDescription("$template menu").performClick()
        click(item)
    }

    /**
     * Reads the first emission of all events with no kid filter and an empty search, bypassing the
     * UI.
     */
    private fun events(): List<KidEvent> = runBlocking { AppDb.get(rule.activity).eventDao().events(null, "").first() }

    @Test fun groupsAreAddedListedByNameAndDeleted() {
        addGroup("Zoo", "Coaches")
        waitFor("Group created.")
        addGroup("Alpha", "No Template")
        waitFor("Alpha")
        waitFor("Zoo")
        // Alpha above Zoo, although it was added later, shows that groups are listed by name.
        assertTrue(top("Alpha") < top("Zoo"))

        // The first Delete belongs to Alpha, the top row.
        rule.onAllNodesWithText("Delete")[0].performClick()
        waitFor("Alpha", 0)
        waitFor("Group deleted.")
        assertEquals(1, count("Zoo"))

        // A blank name gives a message, and the single Delete button left shows no group was
        // added.
        type("Group name", "   ")
        click("Add group")
        waitFor("Please enter a group name.")
        rule.onAllNodesWithText("Delete").assertCountEquals(1)
    }

    @Test fun kidsAreAddedSelectedAndDeletedAfterConfirmation() {
        openGroupWithKids("Bea", "Al")
        type("Kid name", "  ")
        click("Add kid")
        rule.waitForIdle()
        // Two toggleable rows show that the blank name added no kid. Al above Bea shows that kids
        // are listed by name.
        rule.onAllNodes(isToggleable()).assertCountEquals(2)
        assertTrue(top("Al") < top("Bea"))

        click("Bea")
        click("Delete selected kids (1)")
        click("Cancel")
        waitFor("Bea")
        click("Delete selected kids (1)")
        click("Confirm")
        waitFor("Bea", 0)
        waitFor("Delete selected kids (0)")
        rule.onAllNodes(isToggleable()).assertCountEquals(1)

        // Back goes through the dispatcher on the UI thread, as a real key press would, and should
        // leave the group.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("Groups")
        waitFor("Home")
    }

    @Test fun templatesAreSeededAddedEditedDuplicatedAndDeleted() {
        openGroupWithKids()
        // The Family preset seeds six templates, each with its own menu button. The tall screen
        // set in @Config lets the lazy list compose all of them at once.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription(" menu", substring = true).fetchSemanticsNodes().size == 6 }
        listOf("Cleaned", "Grounded", "Helped", "Money", "Quote", "Studied").zipWithNext { a, b -> assertTrue(top(a) < top(b)) }

        click("Add")
        type("Label", "Hug")
        type("Body", "{KID} got a hug.")
        click("Bad")
        click("Save")
        waitFor("Hug")

        menu("Hug", "Edit")
        rule.onNodeWithText("Label").performTextReplacement("Hugged")
        click("Save")
        waitFor("Hugged")
        waitFor("Hug", 0)

        // Duplicating adds " copy" to the label.
        menu("Hugged", "Duplicate")
        waitFor("Hugged copy")
        menu("Hugged copy", "Delete")
        waitFor("Hugged copy", 0)
        waitFor("Hugged")
    }

    @Test fun eventsAreLoggedForEachSelectedKid() {
        openGroupWithKids("Al", "Bea")
        click("Al")
        click("Bea")
        click("Money")
        // Tapping the $5.00 chip after typing 7 is meant to replace the amount; the stored
        // sentences below confirm $5.00.
        type("Amount", "7")
        click("$5.00")
        waitFor("5.00")
        click("Log for 2 kids")
        rule.waitUntil(5_000) { events().size == 2 }

        // The kid selection survives logging, so the second and third logs need no new ticks.
        click("Grounded")
        type("Until (yyyy-mm-dd)", "2026-12-31")
        click("Log for 2 kids")
        rule.waitUntil(5_000) { events().size == 4 }

        click("Money")
        // A comma decimal is read as 12.50 dollars.
        type("Amount", "12,50")
        click("Log for 2 kids")
        rule.waitUntil(5_000) { events().size == 6 }

        // Sentiments come from each template's default; only Grounded stores an until date.
        val stored = events().map { Triple(it.sentence, it.sentiment, it.untilDateIso) }.toSet()
        assertEquals(setOf(
            Triple("Al received $5.00.", "Good", null),
            Triple("Bea received $5.00.", "Good", null),
            Triple("Al received $12.50.", "Good", null),
            Triple("Bea received $12.50.", "Good", null),
            Triple("Al was grounded until 2026-12-31.", "Bad", "2026-12-31"),
            Triple("Bea was grounded until 2026-12-31.", "Bad", "2026-12-31"),
        ), stored)
    }

    @Test fun aDistanceKeepsItsDecimalComma() {
        openGroupWithKids("Al", preset = "Coaches", template = "Ran")
        click("Al")
        click("Ran")
        // The distance is stored as typed, comma included, unlike amounts.
        type("Distance", "1,5")
        click("Log for 1 kids")
        rule.waitUntil(5_000) { events().map { it.sentence } == listOf("Al ran 1,5 mi.") }
    }

    @Test fun historyIsFilteredSearchedEditedAndDeleted() {
        openGroupWithKids("Al", "Bea")
        click("Al")
        click("Bea")
        click("Helped")
        type("Text", "dishes")
        click("Log for 2 kids")
        click("Bea")
        click("Studied")
        type("Text", "math")
        click("Log for 1 kids")
        rule.waitUntil(5_000) { events().size == 3 }

        click("History")
        waitFor("Al studied math.")
        // Picking the Bea chip limits the history to her events.
        click("Bea")
        waitFor("Al studied math.", 0)
        waitFor("Bea helped with dishes.")
        assertEquals(0, count("Al helped with dishes."))

        click("All")
        // The search matches without regard to case.
        type("Search", "MATH")
        waitFor("Al helped with dishes.", 0)
        waitFor("Al studied math.")

        // Only one event matches the search, so there is one Edit and one Delete button.
        click("Edit")
        rule.onNodeWithText("Sentence").performTextReplacement("Al studied maths.")
        click("Save")
        waitFor("Al studied maths.")
        click("Delete")
        waitFor("Al studied maths.", 0)
        rule.waitUntil(5_000) { events().size == 2 }
        // Back leaves the history for the group screen, not the groups list.
        click("Back")
        waitFor("Kids")
    }
}
