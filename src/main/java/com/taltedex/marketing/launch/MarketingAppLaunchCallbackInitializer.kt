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
import unnamed.a06
import unnamed.b7j
import unnamed.bwg
import unnamed.d30
import unnamed.h7f
import unnamed.oh0
import unnamed.s7k
import unnamed.sf0
import unnamed.ttb
import unnamed.w9d
import unnamed.yvg

internal class MarketingAppLaunchCallbackInitializer(
    private val application: Application,
    private val localStorage: b7j,
    private val gpsStatusProvider: h7f,
    private val eventSink: oh0<sf0>,
    private val scope: CoroutineScope,
) : yvg {

    inner class LaunchCallback : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
        private var stopped = false

        override fun onActivityResumed(activity: Activity) {
            // Only s7k activities report app opens; resumes of any other activity send nothing.
            if (activity !is s7k) {
                return
            }
            // A missing data URI or an empty "wssid" value leaves sessionSourceId null.
            val dataUri = activity.intent.data

            // App Opened Event
            val sessionSourceId = dataUri
                ?.let { UrlQuerySanitizer(it.toString()).getValue("wssid") }
                ?.takeIf { it.isNotEmpty() }
            val gpsStatus = gpsStatusProvider.a()
            val appOpenedProperties = buildMap<String, Any> {
                val installCampaign = localStorage.f("install_campaign")
                // Only install_campaign decides isCampaign; the other install keys are read just
                // when it is present.
                val isCampaign = installCampaign != null
                put("isCampaign", isCampaign.toString())
                if (isCampaign) {
                    a06.B(this, "campaign", installCampaign)
                    a06.B(this, "source", localStorage.f("install_source"))
                    a06.B(this, "medium", localStorage.f("install_medium"))
                    a06.B(this, "campaignCode", localStorage.f("install_campaign_id"))
                }
                // True once the process has been stopped at least once, so the first open after
                // launch reports false.
                put("isResumed", stopped)
                a06.B(this, "sessionSourceId", sessionSourceId)
                a06.B(this, "deeplink", dataUri?.toString())
                put("gpsStatus", gpsStatus.a())
            }
            eventSink.d(w9d("app_opened", appOpenedProperties))
            // Clearing the install keys after sending means campaign data goes out with one
            // app_opened event only; later opens report isCampaign false.
            localStorage.remove("install_campaign")
            localStorage.remove("install_source")
            localStorage.remove("install_medium")
            localStorage.remove("install_campaign_id")
            // The launch event is sent only until the app has gone to the background once
            if (!stopped) {
                eventSink.d(d30.a("launch_event", ttb.a, ttb.a, null))
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            // Never reset, so every later resume counts as a return from background and skips
            // launch_event.
            stopped = true
        }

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

    override val priority = bwg.NORMAL
    override val isEnabled = true

    private val callback = LaunchCallback()

    override fun a() {
        application.registerActivityLifecycleCallbacks(callback)
        scope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(callback)
        }
    }
}
