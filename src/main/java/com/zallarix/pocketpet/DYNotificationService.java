/*
 * Keeps a list of scheduled local notifications and posts them when they fall due. GameActivity
 * drives it through startService intents whose startType extra picks a branch in onStart. Messages
 * are stored in SharedPreferences under per-tag keys, plus an index of all tags joined by "_", so
 * the list survives a process restart and is reloaded in onCreate. A daemon Timer runs
 * checkPushStatue every five minutes: due messages are posted while the game is not in the
 * foreground, repeating ones are given a new time, and one-shot ones are deleted from the list and
 * from storage.
 */
package com.zallarix.pocketpet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.evtevel.extend.DYNotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DYNotificationService extends Service {
	private static final String TAG = "System.out";
	/**
	 * Per-tag keys are prefix plus tag, e.g. tag 3 gives notify_title_3, while notify_all_tags
	 * holds the index, e.g. "3_7".
	 */
	private static final String PREFS_NAME = "pocketpet_pref_name";
	private static final String NOTIF_KEY_ALL_TAGS = "notify_all_tags";
	private static final String NOTIF_KEY_TITLE = "notify_title_";
	private static final String NOTIF_KEY_MSG = "notify_msg_";
	private static final String NOTIF_KEY_TIME = "notify_time_";
	private static final String NOTIF_KEY_REPEAT = "notify_repeat_";

	/**
	 * Static so it outlives each onStart call; both the timer task and onStart read and change it,
	 * each inside a synchronized method of the one running service.
	 */
	private static List<DYNotificationMessage> mMessageList = new ArrayList<DYNotificationMessage>();
	/**
	 * True while GameActivity is in the foreground; checkPushStatue then skips posting but still
	 * reschedules or deletes due messages.
	 */
	private static boolean _sActivityOn = false;
	private static final int sCheckInterval = 300;
	private Timer mTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public DYNotificationService() {
	}
	
	public void onCreate() {
		super.onCreate();

		// Restores saved messages before the first timer run, so messages saved before the process
		// died are still checked.
		loadAllSavedNotifMsg();
		
		Log.d(TAG, "DYServive onCreate()" + mMessageList.size());
		// The true argument makes the timer thread a daemon thread.
		mTimer = new Timer(true);
		// First check runs at once (delay 0), then every 300000 ms, i.e. five minutes, so a
		// message can appear up to five minutes after its time.
		mTimer.schedule(new TimerTask() {
			public void run() {
				checkPushStatue();
			}
		}, 0L, 300000L);
	}
	
	/**
	 * Synchronized on the service like checkPushStatue, so the timer thread and this method never
	 * change the list at the same time. A missing startType extra reads as 0, the init branch; a
	 * null intent does nothing.
	 */
	public synchronized void onStart(Intent intent, int startId) {
		Log.d(TAG, "DYServive onStart()" + mMessageList.size());
		if (intent != null) {
			int startType = intent.getIntExtra(
					GameActivity.SERVICE_START_TYPE, 0);

			boolean bNeedSaveNotif = true;
			DYNotificationMessage afterAddMsg = null;
			switch (startType) {
			case GameActivity.SERVICE_START_FROM_INIT:
				// When the list already has entries, the last one is saved again below; when it is
				// empty it is reloaded from storage and nothing is saved.
				if (mMessageList.size() > 0) {
					afterAddMsg = mMessageList.get(mMessageList.size() - 1); 
				} else {
					loadAllSavedNotifMsg();
					bNeedSaveNotif = false;
				}
				break;
			case GameActivity.SERVICE_START_FROM_GAME:
				_sActivityOn = true;
				if (mMessageList.size() > 0) {
					afterAddMsg = mMessageList.get(mMessageList.size() - 1); 
				} else {
					loadAllSavedNotifMsg();
					bNeedSaveNotif = false;
				}
				break;
			case GameActivity.SERVICE_ADD_MSG_FROM_GAME:
			{
				// The message arrives as a Serializable extra stored under the MAIN_ACTIVITY_NAME
				// key.
				DYNotificationMessage msg = (DYNotificationMessage) intent
						.getSerializableExtra(GameActivity.MAIN_ACTIVITY_NAME);
				if (msg != null) {
					// Replaces any message with the same tag, so re-adding a tag reschedules it
					// instead of duplicating it.
					addOrUpdateMessageInList(msg);
					afterAddMsg = msg;
				}
			}
				break;
			case GameActivity.SERVICE_DESTORY_ACTIVITY:
				_sActivityOn = false;
				if (mMessageList.size() > 0) {
					afterAddMsg = mMessageList.get(mMessageList.size() - 1); 
					_sActivityOn = false;
				} else {
					loadAllSavedNotifMsg();
					bNeedSaveNotif = false;
					_sActivityOn = false;
				}
				break;
			case GameActivity.SERVICE_REMOVE_NOTIF_MSG:
			{
				// A missing tag extra reads as 0.
				int removeTag = intent.getIntExtra(GameActivity.SERVICE_REMOVE_TAG, 0);
				removeNotifMsgFromList(removeTag);
				boolean bRemoveSaved = true;
				String strRemoveTag = "";
				try {
					strRemoveTag = String.valueOf(removeTag);
				} catch (Exception e) {
					Log.d(TAG, "notifMsg toString err");
					bRemoveSaved = false;
				}
				
				if (bRemoveSaved && !strRemoveTag.isEmpty()) {
					removeSaveNotification(strRemoveTag);
				}
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels a notification already on screen; showNotification posts each one with
				// its tag as the id.
				nm.cancel(removeTag);
				// The tag index is not rewritten in this branch; loadAllSavedNotifMsg later skips
				// any indexed tag whose message key is gone.
				bNeedSaveNotif = false;
			}
				break;
			// The pause and resume branches only flip the foreground flag and save nothing.
			case GameActivity.SERVICE_BACKGROUND_NOTIF_MSG:
				_sActivityOn = false;
				break;
			case GameActivity.SERVICE_FOREGROUND_NOTIF_MSG:
				_sActivityOn = true;
				break;
			default:
				break;
			}
			
			// save array to ini
			if (bNeedSaveNotif && afterAddMsg != null) {
				// Only this one message is written, but updateAllTags rebuilds the index from the
				// whole list.
				saveNotifMsg(afterAddMsg);
				updateAllTags();
			}
		}
	}
	
	public void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}
	
	public DYNotificationService(Context context) {
		
	}
	
	public void setStringForKey(String key, String value){
		// Mode 0 is Context.MODE_PRIVATE; commit writes synchronously before returning.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(key, value);
		editor.commit();
	} 
	
    public String getStringForKey(String key, String defaultValue){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        return settings.getString(key, defaultValue);
	}
    
    public void removeStringForKey(String key) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(key);
		editor.commit();
    }
    
    /**
     * Writes four keys per tag, with time and repeat type as decimal text. Sound settings are not
     * stored, so a reloaded message gets the fixed values passed in loadAllSavedNotifMsg.
     */
    private void saveNotifMsg(DYNotificationMessage notifMsg) {
    	String strTag = "";
		try {
			strTag = String.valueOf(notifMsg._tag);
		} catch (Exception e) {
			Log.d(TAG, "notifMsg");
			return;
		}
		
		try {
			setStringForKey(NOTIF_KEY_TITLE+strTag, notifMsg._title);
			setStringForKey(NOTIF_KEY_MSG+strTag, notifMsg._message);
			setStringForKey(NOTIF_KEY_TIME+strTag, String.valueOf(notifMsg._notifTime));
			setStringForKey(NOTIF_KEY_REPEAT+strTag, String.valueOf(notifMsg._repeatType));
		} catch(Exception e) {
			
		}

    }
    
    /**
     * Clears the list, then rebuilds it from the "_"-separated index. It skips empty pieces,
     * non-numeric tags and tags with no stored message text.
     */
    private void loadAllSavedNotifMsg() {
    	// all tags
    	mMessageList.clear();
    	String strAllTags = getStringForKey(NOTIF_KEY_ALL_TAGS, "");
    	if (strAllTags == null || strAllTags.equals("")) {
			return;
    	}
    	
    	String[] tagArray = strAllTags.split("_");
    	for (String strTag : tagArray) {
			if (strTag != null && !strTag.equals("")) {
				int tag = 0;
				try {
					tag = Integer.parseInt(strTag);
				} catch (NumberFormatException e) {
					Log.d(TAG, "strTag:"+strTag+"parse to int error");
					continue;
				}
				
				//title
				String title = getStringForKey(NOTIF_KEY_TITLE+strTag, "");
				// msg 
				String msg = getStringForKey(NOTIF_KEY_MSG+strTag, "");
				if (msg == null || msg.equals("")) {
					continue;
				}
				
				// time
				long notiTime;
				String time = getStringForKey(NOTIF_KEY_TIME+strTag, "");
				if (time == null || time.equals("")) {
					// A missing or unreadable time becomes now, so the message is due at the next
					// check.
					notiTime = System.currentTimeMillis() / 1000;
				} else {
					try {
						notiTime = Long.parseLong(time);
					} catch (NumberFormatException e) {
						notiTime = System.currentTimeMillis() / 1000;
					}
				}
				
				// repeat
				int repeatType = 0;
				String repeatStr = getStringForKey(NOTIF_KEY_REPEAT+strTag, "");
				if (repeatStr == null || repeatStr.equals("")) {
					// A missing or unreadable repeat type becomes 0, which checkPushStatue treats
					// as one-shot.
					repeatType = 0;
				} else {
					try {
						repeatType = Integer.parseInt(repeatStr);
					} catch (NumberFormatException e) {
						repeatType = 0;
					}
				}
				
				DYNotificationMessage newMessage = new DYNotificationMessage(title, msg, 
						notiTime, repeatType, true, "", tag);
				
				// Going through addOrUpdateMessageInList keeps one entry per tag even if the index
				// repeats a tag.
				addOrUpdateMessageInList(newMessage);

			}
    	
    	}
    }
    
    private void removeSaveNotification(String strTag) {
		removeStringForKey(NOTIF_KEY_TITLE+strTag);
		removeStringForKey(NOTIF_KEY_MSG+strTag);
		removeStringForKey(NOTIF_KEY_TIME+strTag);
		removeStringForKey(NOTIF_KEY_REPEAT+strTag);
    }
    
    /**
     * Linear scan that stops after the first match. addOrUpdateMessageInList keeps tags unique, so
     * at most one entry needs removing.
     */
    private void removeNotifMsgFromList(int tag) {
    	if (mMessageList.size() > 0) {
    		DYNotificationMessage notiMsg;
    		int listSize = mMessageList.size();
    		for (int index=0; index<listSize; index++) {
    			if (null != mMessageList.get(index)) {
    				notiMsg = mMessageList.get(index);
    				if (tag == notiMsg._tag) {
    					mMessageList.remove(index);
    					return;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Rebuilds the index in list order, e.g. entries with tags 3 and 7 give "3_7"; an empty list
     * stores "".
     */
    private void updateAllTags() {
    	int listSize = mMessageList.size();
    	if (listSize == 0) {
    		setStringForKey(NOTIF_KEY_ALL_TAGS, "");
    	} else {
    		String strAllTags = "";
    		for (int i=0; i<listSize; i++) {
    			DYNotificationMessage notifMsg = mMessageList.get(i);
    			if (notifMsg != null) {
    				String eachTag="0";
    				try {
    					eachTag = String.valueOf(notifMsg._tag);
					} catch (Exception e) {
						Log.d(TAG, "notifMsg toString err");
						continue;
					}
    				if (!strAllTags.isEmpty()) {
    					strAllTags += "_";
    				}
    				
    				strAllTags += eachTag;
    			}
    		}
    		
    		setStringForKey(NOTIF_KEY_ALL_TAGS, strAllTags);
    	}
    }
    
    /**
     * Because the message is appended after removal, an updated message moves to the end;
     * onStart's other branches re-save that last entry.
     */
    private void addOrUpdateMessageInList(DYNotificationMessage addNotiMsg) {
    	// remove exist?
    	removeNotifMsgFromList(addNotiMsg._tag);
    	// add 
    	mMessageList.add(addNotiMsg);
    }
    
    /**
     * Times are Unix seconds; a message is due once _notifTime is strictly less than now.
     */
    private synchronized void checkPushStatue() {
		if (mMessageList.size() > 0) {
			long currentTime = System.currentTimeMillis() / 1000;
			
			int listSize = mMessageList.size();
			List<DYNotificationMessage> rmMsgList = new ArrayList<DYNotificationMessage>();
			boolean bDeleteData = true;
			
			DYNotificationMessage notiMsg;
			for (int i=0; i<listSize; i++) {
				notiMsg= mMessageList.get(i);

				if (notiMsg != null && notiMsg._notifTime < currentTime) {
					// Activity 是否已删除
					if (!_sActivityOn) {
						showNotification(notiMsg);	
					}
					
					Log.d(TAG, "showNotification!");
					// Repeat types set the next time from now, not from the old time: 1 = 365
					// days, 2 = 30 days, 3 = a day, 4 = an hour, 5 = a minute, 6 = one second, 7 =
					// a week, 8 = 90 days. For example, a type-3 message checked at 1000 gets 1000
					// + 86400 = 87400. Each new time is saved at once; the index is unchanged.
					switch (notiMsg._repeatType) {
					case 1:
						notiMsg._notifTime = currentTime + 365 * 24 * 60 * 60;
						saveNotifMsg(notiMsg);
						break;
					case 2:
						notiMsg._notifTime = currentTime + 30 * 24 * 60 * 60;
						saveNotifMsg(notiMsg);

						break;
					case 3:
						notiMsg._notifTime = currentTime + 24 * 60 * 60;
						saveNotifMsg(notiMsg);

						break;
					case 4:
						notiMsg._notifTime = currentTime + 60 * 60;
						saveNotifMsg(notiMsg);

						break;
					case 5:
						notiMsg._notifTime = currentTime + 60;
						saveNotifMsg(notiMsg);

						break;
					case 6:
						notiMsg._notifTime = currentTime + 1;
						saveNotifMsg(notiMsg);

						break;
					case 7:
						notiMsg._notifTime = currentTime + 7 * 24 * 60
								* 60;
						saveNotifMsg(notiMsg);

						break;
					case 8:
						notiMsg._notifTime = currentTime + 90 * 24 * 60
								* 60;
						saveNotifMsg(notiMsg);

						break;

					// Every other type, including 0, is one-shot: its stored keys are deleted and
					// it is queued for removal from the list.
					default: 
					{
						String strAllTags = getStringForKey(NOTIF_KEY_ALL_TAGS, "");
						bDeleteData = true;
						if (!strAllTags.equals("")) {
							String strCurTag = "";
							try {
								strCurTag = String.valueOf(notiMsg._tag);
							} catch (Exception e) {
								Log.d(TAG, "notifMsg toString err");
								bDeleteData = false;
							}
							
							if (bDeleteData && strAllTags.contains(strCurTag)) {
								// 复杂情况，先采用简单的方式
								removeSaveNotification(strCurTag);
							}
						}
						
						// Removal waits until after the loop, because removing during the indexed
						// loop would shift later entries and break listSize.
						rmMsgList.add(notiMsg);
					}
						break;
					}
				} 
				else {
					Log.d(TAG, "notif not reach time!");
				}
			}
		
			int rmListSize = rmMsgList.size();
			DYNotificationMessage rmNotiMsg;
			// remove the msg not need
			for (int j=0; j<rmListSize; j++) {
				rmNotiMsg = rmMsgList.get(j);
				mMessageList.remove(rmNotiMsg);
			}

			// The index is rewritten only when some one-shot message was removed.
			if (rmListSize > 0) {
				updateAllTags();
			}
		} else {
			Log.d(TAG, "no push message!");
		}
	}
	
	/**
	 * Tapping the notification starts GameActivity by class name in a new task, or brings the
	 * existing task forward.
	 */
	public void showNotification(DYNotificationMessage notiMsg) {
		
		 //创建一个Notification  
        Notification notification = new Notification(R.drawable.icon,notiMsg._message, System.currentTimeMillis());  
        Intent intent  = new Intent();  
        intent.setClassName(this, GameActivity.MAIN_ACTIVITY_NAME);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
                        |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
        PendingIntent pi= PendingIntent.getActivity(this, 0, intent, 0);  
        notification.setLatestEventInfo(this,notiMsg._title,notiMsg._message,pi);
        
        // A custom sound URI is used only when sound is on and a path is given; every other case
        // sets the default sound.
        if (notiMsg._bUseSound) {
        	if (!TextUtils.isEmpty(notiMsg._soundPath)) {
        		notification.sound = Uri.parse(notiMsg._soundPath);
        	}
        	else {
        		 notification.defaults=Notification.DEFAULT_SOUND; 
        	}
        } else {
        	 notification.defaults=Notification.DEFAULT_SOUND;  
        }
        
        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
       
        // The tag is the notification id, so a newer message with the same tag replaces the shown
        // one, and cancel(tag) removes it.
        notificationManager.notify(notiMsg._tag,notification);  
	}

}
