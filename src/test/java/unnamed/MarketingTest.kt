/*
 * Checks the marketing events the app logs. The launcher's first resume, with a deep link and
 * stored install attribution, logs app_opened with campaign fields and then launch_event. A resume
 * after a trip to the background logs app_opened again without campaign data, and opening another
 * activity adds no event.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MarketingTest {
    private fun events() = ShadowLog.getLogsForTag(App.EVENTS_TAG).map { it.msg }

    @Test
    fun appOpenedOnEachResumeOfTheLauncherAndLaunchEventUntilTheFirstBackground() {
        val app = RuntimeEnvironment.getApplication() as App
        // Runs the androidx.startup initializers declared for the app.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // Enabled GPS is what gives gpsStatus=enabled in both app_opened events.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val storage = app.getSharedPreferences(App.PREFERENCES, Context.MODE_PRIVATE)
        storage.edit().putString("install_campaign", "summer").putString("install_campaign_id", "c1")
            .putString("install_source", "ads").putString("install_medium", "cpc").commit()

        val link = Uri.parse("taltedex://home?wssid=s42")
        // The wssid query parameter of the deep link shows up as sessionSourceId.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
        idle()
        assertEquals(
            listOf(
                "app_opened {isCampaign=true, campaign=summer, source=ads, medium=cpc, campaignCode=c1, isResumed=false, " +
                    "sessionSourceId=s42, deeplink=$link, gpsStatus=enabled}",
                "launch_event {}",
            ),
            events(),
        )
        // After the first events the stored attribution is gone, and the preferences hold no
        // entries at all.
        assertEquals(emptyMap<String, Any>(), storage.all)

        launcher.pause().stop()
        // Advances the main looper clock by two seconds while the launcher is stopped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        launcher.start().resume()
        idle()
        assertEquals(
            "app_opened {isCampaign=false, isResumed=true, sessionSourceId=s42, deeplink=$link, gpsStatus=enabled}",
            events().drop(2).single(),
        )

        // Another activity opening logs nothing, so the count stays at three.
        Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup()
        idle()
        assertEquals(3, events().size)
    }
}
