/*
 * Sends timing events to Firebase Analytics, holding them in a queue while collection is stopped.
 * setup() must run first: it creates the analytics instance once and then calls start(), which
 * marks the object active and drains the queue. stop() only clears the active flag, so later
 * events wait in the queue until the next start().
 */
package com.brararia.analytics.google;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Google {

    private static final Logger LOG = LoggerFactory.getLogger(Google.class);

    private FirebaseAnalytics m_firebaseAnalytics = null;

    private boolean m_active = false;
    private boolean m_setupDone = false;

    private Activity m_activity = null;

    /**
     * Events recorded after setup() while inactive, kept in arrival order; sendQueuedEvents()
     * sends and removes them.
     */
    private List<TimeEvent> m_queue = new ArrayList<>();

    Google(Activity activity) {
        m_activity = activity;
    }

    private class TimeEvent {
        public String category;
        public String timing;
        public String name;
        public String label;
    }


    public void timeEvent(String category, String timing,
                          String name, String label) {
        if (m_active) {
            // timing must be a decimal integer string: "1500" becomes 1500L, while a non-numeric
            // value makes Long.valueOf throw NumberFormatException.
            Long delta_time = Long.valueOf(timing);
            Bundle b = new Bundle();
            b.putString("name", name);
            b.putString("label", label);
            b.putLong("timing", delta_time);
            LOG.debug("Analytics: " + "log event");
            m_firebaseAnalytics.logEvent(category, b);
        } else {

            // Before setup() there is no analytics instance, so the event is dropped rather than
            // queued.
            if (m_firebaseAnalytics == null)
                return;

            TimeEvent event = new TimeEvent();
            event.category = category;
            event.timing = timing;
            event.name = name;
            event.label = label;
            m_queue.add(event);
            LOG.debug("Analytics: " + "Queue event");
        }
    }

    /**
     * Must run only while m_active is true; otherwise timeEvent would queue each removed event
     * again and the loop would never end.
     */
    private void sendQueuedEvents() {
        while (m_queue.size() > 0) {
            TimeEvent event = m_queue.get(0);
            m_queue.remove(0);
            timeEvent(event.category, event.timing, event.name, event.label);
        }
    }

    void setup() {
        if (!m_setupDone) {
            LOG.debug("Analytics: " + "Setup done");

            m_firebaseAnalytics = FirebaseAnalytics.getInstance(m_activity);
            m_setupDone = true;
        }
        start();
    }

    void start() {
        if (!m_setupDone)
            return;

        if (!m_active) {

            m_active = true;

            LOG.debug("Analytics: " + "Start");
            sendQueuedEvents();
        }
    }

    void stop() {
        if (!m_setupDone)
            return;

        if (m_active) {
            LOG.debug("Analytics: " + "Stop");
            m_active = false;
        }
    }

}
