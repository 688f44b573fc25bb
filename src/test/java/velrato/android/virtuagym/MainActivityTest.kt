/*
 * Robolectric UI tests that launch MainActivity against the local API stub and drive it by visible
 * text. LaunchedApp seeds the stub before each test and stops it afterwards. The profile tests
 * swipe through the pages. The notification tests cover saving the opt-out, failed saves, reminder
 * persistence, the route switch and the alarm dialog. RunApp prints one screen's semantics tree.
 */
package velrato.android.virtuagym

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import stubs.ApiServerStub
import java.io.File
import java.net.URL

// Launches MainActivity on the API server stub holding the sample data.
abstract class LaunchedApp {
    @get:Rule
    val rule = createEmptyComposeRule()
    val context = getApplicationContext<Application>()
    private val baseUrl = context.getString(R.string.api_base_url)
    /**
     * Listens on the port of the app's own base URL, so the app's ApiClient reaches it without
     * changes.
     */
    val stub = ApiServerStub(URL(baseUrl).port)

    @Before
    fun startStub() = runBlocking<Unit> {
        stub.start()
        // Seeds the documents through the app's own PUT, at the paths the view models GET for club
        // 7 and profile 3, which launch passes as extras.
        ApiClient(baseUrl).put("clubs/7/profiles/3", JSONObject(File("stubs/profile.json").readText()))
        ApiClient(baseUrl).put("settings/notifications/scheduled", JSONObject(File("stubs/settings.json").readText()))
    }

    @After
    fun stopStub() {
        stub.stop()
    }

    /**
     * With settings true, the intent carries the deep link URI, which the navigation graph matches
     * to the notification screen; the task flags start the activity in a fresh task.
     */
    fun launch(settings: Boolean): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(context, MainActivity::class.java).putExtra("profileId", 3L).putExtra("clubId", 7L).apply {
            if (settings) {
                action = Intent.ACTION_VIEW
                data = Uri.parse("virtuagym://settings/notifications")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        },
    )

    /**
     * Waits up to 5 s until exactly count nodes show the text, so count 0 waits for the text to
     * vanish; a timeout fails the test.
     */
    fun waitFor(text: String, count: Int = 1) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    fun click(text: String) {
        waitFor(text)
        // The wait above makes sure there is exactly one match, which onNodeWithText requires.
        rule.onNodeWithText(text).performClick()
    }
}

@RunWith(AndroidJUnit4::class)
class ProfileTest : LaunchedApp() {
    private fun page(index: Int, vararg texts: String) {
        launch(settings = false)
        waitFor("Velrato Amsterdam")
        // Each swipeLeft moves one page, so index 2 swipes twice.
        repeat(index) { rule.onRoot().performTouchInput { swipeLeft() } }
        texts.forEach { waitFor(it) }
    }

    @Test
    fun club() = page(0, "Velrato Amsterdam")

    @Test
    fun performance() = page(1, "Workouts: 42", "Active minutes: 1260")

    @Test
    fun posts() = page(2, "New best", "Dec 1, 2026")

    @Test
    fun updates() = page(3, "Yoga", "Dec 3, 2026 · 45 min", "Dec 5, 2026 · 1 h 05 min")

    @Test
    fun achievements() = page(4, "Early bird", "Nov 20, 2026")
}

@RunWith(AndroidJUnit4::class)
class ScheduleNotificationTest : LaunchedApp() {
    private val reminder = "Send reminder"
    private val optOut = "Opt out of class notifications"

    private fun open() = launch(settings = true).also { waitFor(reminder) }

    @Test
    fun opensAndGoesBack() {
        open()
        // onNode needs a single toggleable node, which holds while no reminder is saved and the
        // route switch stays hidden.
        rule.onNode(isToggleable()).assertIsOff()
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Velrato Amsterdam")
    }

    @Test
    fun offline() {
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        launch(settings = true)
        waitFor("No network connection")
    }

    @Test
    fun optOutAndBackIn() {
        // use closes the first scenario, so the second launch reloads the saved opt-out from the
        // stub.
        open().use {
            click(optOut)
            waitFor(reminder, 0)
        }
        launch(settings = true)
        waitFor(optOut)
        rule.onNode(isToggleable()).assertIsOn()
        click(optOut)
        waitFor(reminder)
    }

    @Test
    fun failingSave() {
        open()
        // With the stub stopped, the PUT fails. The stub's documents survive the stop and the
        // start, so the reload after Try again finds them.
        stub.stop()
        click(optOut)
        click("Cancel")
        waitFor("Try again", 0)
        click(optOut)
        waitFor("Try again")
        stub.start()
        click("Try again")
        waitFor(reminder)
    }

    @Test
    fun reminderInAdvance() {
        // Granting exact alarms makes the reminder row open the sheet instead of the information
        // dialog.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        open().use {
            click(reminder)
            click("1 hour before")
            waitFor("1 hour before")
        }
        // A fresh launch reads the choice back from shared preferences.
        launch(settings = true)
        waitFor("1 hour before")
    }

    @Test
    fun includeRoute() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        open()
        click(reminder)
        click("1 day before")
        click("Include route on reminder")
        // With a reminder set, the route switch shows as the second toggleable node.
        rule.onAllNodes(isToggleable())[1].assertIsOn()
    }

    @Test
    fun informationDialog() {
        open()
        // Exact alarms are not granted in this test, so the tap opens the information dialog.
        click(reminder)
        click("OK")
        waitFor("OK", 0)
    }
}

// The run example: mvn -q test -Dtest=RunApp [-Dscreen=settings]
@RunWith(AndroidJUnit4::class)
class RunApp : LaunchedApp() {
    @Test
    fun run() {
        launch(System.getProperty("screen") == "settings")
        // Waits for loading to finish before printing the semantics tree.
        Thread.sleep(2000)
        println(rule.onRoot().printToString())
    }
}
