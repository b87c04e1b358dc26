// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which needs a Firebase
// project and Play services and cannot run here: keeps the topics subscribed to and answers each call
// with a completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
  private static FirebaseMessaging instance;

  private final Set<String> subscribedTopics = Collections.synchronizedSet(new LinkedHashSet<>());

  public static synchronized FirebaseMessaging getInstance() {
    if (instance == null) {
      instance = new FirebaseMessaging();
    }
    return instance;
  }

  public Task<Void> subscribeToTopic(String topic) {
    subscribedTopics.add(topic);
    return Tasks.forResult(null);
  }

  public Task<Void> unsubscribeFromTopic(String topic) {
    subscribedTopics.remove(topic);
    return Tasks.forResult(null);
  }

  /** The topics subscribed to now (stand-in only: lets a run or test see them). */
  public Set<String> getSubscribedTopics() {
    synchronized (subscribedTopics) {
      return new LinkedHashSet<>(subscribedTopics);
    }
  }
}
