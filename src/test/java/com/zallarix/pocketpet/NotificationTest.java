/*
 * Robolectric tests for DYNotificationService. Before each test a GameActivity is launched and a
 * service is created. The intents the game starts are collected and fed to the service by hand
 * through deliver. Results are read from the "pocketpet_pref_name" preferences, the shadow
 * notification manager and the service's static message list, which is reached by reflection. A
 * check by the service is detected through the System.out lines it logs, so newService and the
 * waits poll those logs instead of sleeping.
 */
package com.zallarix.pocketpet;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private ActivityController<GameActivity> game;
    private ServiceController<DYNotificationService> service;

    @Before
    public void freshService() {
        // The message list is static, so it is emptied to keep messages from an earlier service
        // out of this test.
        messages().clear();
        game = Engine.launch();
        service = newService();
    }

    private static List<?> messages() {
        return ReflectionHelpers.getStaticField(DYNotificationService.class, "mMessageList");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pocketpet_pref_name", 0);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Counts the three log lines that end a check: posted, nothing queued, or not yet due.
     */
    private static int checks() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("System.out")) {
            n += item.msg.equals("showNotification!") || item.msg.equals("no push message!")
                    || item.msg.equals("notif not reach time!") ? 1 : 0;
        }
        return n;
    }

    /** A service created anew: it reloads the saved messages and checks them at once. */
    private static ServiceController<DYNotificationService> newService() {
        // The count is taken before create, so only a check by the new service can satisfy the
        // wait.
        final int before = checks();
        ServiceController<DYNotificationService> created = Robolectric.buildService(DYNotificationService.class).create();
        Engine.waitUntil("checked", () -> checks() > before);
        return created;
    }

    /** Hands the service what the game started it with. */
    private void deliver() {
        Intent intent;
        // Drains every recorded service start, including the ones the game sent at launch, into
        // this service's onStartCommand in the order they were made.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    @Test
    public void dueMessagePostsInTheBackgroundAndAOneShotIsDropped() {
        // The game is paused first so that the service gets the background message and may post.
        game.pause();
        // A delay of -1 stores a time no later than now, which makes the message due at once.
        // Repeat 0 is stored as "0", and tag 3 keys the preference entries.
        GameActivity.addLocalNotification(-1, 0, "Feed me", "Your pet is hungry", false, "", 3);
        deliver();
        assertEquals("Feed me", prefs().getString("notify_title_3", null));
        assertEquals("Your pet is hungry", prefs().getString("notify_msg_3", null));
        assertEquals("0", prefs().getString("notify_repeat_3", null));
        // The stored time is in seconds, so it is compared against milliseconds divided by 1000.
        assertTrue(Long.parseLong(prefs().getString("notify_time_3", "0")) <= System.currentTimeMillis() / 1000);
        assertEquals("3", prefs().getString("notify_all_tags", null));

        // The list is emptied and a fresh service is created, so the message can only come from
        // what was saved in the preferences.
        messages().clear();
        newService();
        Engine.waitUntil("posted", () -> notifications().getNotification(3) != null);
        Notification posted = notifications().getNotification(3);
        assertEquals("Feed me", shadowOf(posted).getContentTitle().toString());
        assertEquals("Your pet is hungry", shadowOf(posted).getContentText().toString());
        assertEquals(GameActivity.MAIN_ACTIVITY_NAME,
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // After posting, a message with repeat 0 leaves both the list and the preferences.
        Engine.waitUntil("dropped", () -> messages().isEmpty());
        assertFalse(prefs().contains("notify_msg_3"));
        assertFalse(prefs().contains("notify_time_3"));
    }

    @Test
    public void noNotificationWhileTheGameIsInFront() {
        // The launch intents are delivered first, so the service already knows the game is in
        // front when the message arrives.
        deliver();
        GameActivity.addLocalNotification(-1, 0, "Feed me", "Your pet is hungry", false, "", 3);
        deliver();
        newService();
        assertEquals(0, notifications().size());
    }

    @Test
    public void repeatingMessageMovesOnAndStays() {
        game.pause();
        GameActivity.addLocalNotification(-1, 3, "Daily", "Come back", false, "", 7);
        deliver();
        newService();
        Engine.waitUntil("posted", () -> notifications().getNotification(7) != null);
        // With repeat 3 the time moves at least one day (86400 s) ahead; the 5 s slack covers
        // seconds spent before the check.
        Engine.waitUntil("moved on", () -> Long.parseLong(prefs().getString("notify_time_7", "0"))
                >= System.currentTimeMillis() / 1000 + 24 * 60 * 60 - 5);
        assertEquals("7", prefs().getString("notify_all_tags", null));
    }

    @Test
    public void sameTagKeepsTheLaterMessageAndTagsAreListed() {
        GameActivity.addLocalNotification(600, 0, "First", "one", false, "", 3);
        GameActivity.addLocalNotification(600, 0, "Other", "two", false, "", 12);
        deliver();
        // Tags are joined with "_" in the order they were added. Adding tag 3 again moves it to
        // the end ("12_3"), replaces its title and keeps the count at 2.
        assertEquals("3_12", prefs().getString("notify_all_tags", null));
        GameActivity.addLocalNotification(600, 0, "Later", "three", false, "", 3);
        deliver();
        assertEquals("12_3", prefs().getString("notify_all_tags", null));
        assertEquals("Later", prefs().getString("notify_title_3", null));
        assertEquals(2, messages().size());
    }

    @Test
    public void removeDropsTheMessageAndCancelsItsNotification() {
        game.pause();
        GameActivity.addLocalNotification(-1, 3, "Daily", "Come back", false, "", 5);
        deliver();
        newService();
        Engine.waitUntil("posted", () -> notifications().getNotification(5) != null);
        // Removal also cancels the notification that was already posted.
        GameActivity.removeLocalNotification(5);
        deliver();
        assertNull(notifications().getNotification(5));
        assertFalse(prefs().contains("notify_msg_5"));
        assertTrue(messages().isEmpty());
    }
}
