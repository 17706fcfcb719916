package com.evsario.firebase.observers;

/**
 * Tells its observers about each recent message (ui.user_recentmessages.ChatModel).
 */
public class RecentMessageObservable extends ChangedObservable {
}
