/*
 * Reports app opens to analytics each time the launcher activity resumes, using one object that
 * listens to both activity callbacks and the process lifecycle. initialize registers that object
 * for activity events at once and adds it as a process observer on the main dispatcher. A process
 * stop sets a shared flag, which marks later opens as resumes and suppresses the launch event.
 * Each open copies any stored install campaign data into the event and then deletes those keys.
 */
package com.taltedex.marketing.launch

import android.app.Activity
import android.app.Application
import android.net.UrlQuerySanitizer
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AnalyticsEvent
import unnamed.AppInitializer
import unnamed.EventSink
import unnamed.GpsStatusProvider
import unnamed.LauncherActivity
import unnamed.LocalStorage
import unnamed.Maps
import unnamed.Priority
import unnamed.TrackingChannel
import unnamed.TrackingEvent
import unnamed.TrackingEvents

internal class MarketingAppLaunchCallbackInitializer(
    private val application: Application,
    private val localStorage: LocalStorage,
    private val gpsStatusProvider: GpsStatusProvider,
    private val eventSink: EventSink<TrackingEvent>,
    private val scope: CoroutineScope,
) : AppInitializer {

    inner class LaunchCallback : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
        /**
         * Starts false and is never reset, so after the first process stop every later open counts
         * as a resume.
         */
        private var stopped = false

        override fun onActivityResumed(activity: Activity) {
            // Only the LauncherActivity reports app opens; resumes of any other activity send nothing.
            if (activity !is LauncherActivity) {
                return
            }
            val dataUri = activity.intent.data

            // App Opened Event
            val sessionSourceId = dataUri
                ?.let { UrlQuerySanitizer(it.toString()).getValue("wssid") }
                ?.takeIf { it.isNotEmpty() }
            val gpsStatus = gpsStatusProvider.status()
            val appOpenedProperties = buildMap<String, Any> {
                val installCampaign = localStorage.get("install_campaign")
                val isCampaign = installCampaign != null
                // Stored as the string "true" or "false", unlike isResumed, which is put as a
                // Boolean.
                put("isCampaign", isCampaign.toString())
                if (isCampaign) {
                    Maps.putIfNotNull(this, "campaign", installCampaign)
                    Maps.putIfNotNull(this, "source", localStorage.get("install_source"))
                    Maps.putIfNotNull(this, "medium", localStorage.get("install_medium"))
                    Maps.putIfNotNull(this, "campaignCode", localStorage.get("install_campaign_id"))
                }
                put("isResumed", stopped)
                Maps.putIfNotNull(this, "sessionSourceId", sessionSourceId)
                Maps.putIfNotNull(this, "deeplink", dataUri?.toString())
                put("gpsStatus", gpsStatus.value())
            }
            eventSink.send(AnalyticsEvent("app_opened", appOpenedProperties))
            // Cleared after sending: a campaign stored at install gives isCampaign "true" on the
            // first open and "false" on the next, unless the keys are stored again.
            localStorage.remove("install_campaign")
            localStorage.remove("install_source")
            localStorage.remove("install_medium")
            localStorage.remove("install_campaign_id")
            // The launch event is sent only until the app has gone to the background once
            if (!stopped) {
                eventSink.send(TrackingEvents.create("launch_event", TrackingChannel.DEFAULT, TrackingChannel.DEFAULT, null))
            }
        }

        /**
         * ProcessLifecycleOwner calls this when the whole app leaves the foreground, not when a
         * single activity stops.
         */
        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            stopped = true
        }

        /**
         * Required by ActivityLifecycleCallbacks; these events need no handling.
         */
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }
    }

    override val priority = Priority.NORMAL
    override val isEnabled = true

    /**
     * One instance serves both registrations, so the stopped flag is shared between them.
     */
    private val callback = LaunchCallback()

    override fun initialize() {
        application.registerActivityLifecycleCallbacks(callback)
        // Lifecycle observers must be added on the main thread, hence the Main dispatcher; a
        // resume that happens before this runs still sees stopped as false.
        scope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(callback)
        }
    }
}
