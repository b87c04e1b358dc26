// Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics), which needs a
// Firebase project and Play services and cannot run here: keeps the events logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
  private static FirebaseAnalytics instance;

  /** One logged event. */
  public static final class Event {
    public final String name;
    public final Bundle params;

    Event(String name, Bundle params) {
      this.name = name;
      this.params = params;
    }
  }

  private final List<Event> events = new CopyOnWriteArrayList<>();

  private FirebaseAnalytics() {}

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    events.add(new Event(name, params == null ? null : new Bundle(params)));
  }

  /** The events logged so far, oldest first (stand-in only: lets a run or test see them). */
  public List<Event> getLoggedEvents() {
    return events;
  }
}
