/*
 * Serializable holder for a scheduled notification: title, text, time, repeat type, sound flag and
 * path, and an integer tag. All fields are public. The no-argument constructor leaves them at
 * their defaults, and the fixed serialVersionUID keeps stored instances readable.
 */
package com.evtevel.extend;

import java.io.Serializable;

public class DYNotificationMessage implements Serializable{
	private static final long serialVersionUID = 5550210544600465551L;
	public String _message;
	public String _title;
	public long _notifTime;
	public int _repeatType;
	public boolean _bUseSound;
	public String _soundPath;
	public int _tag;
	
	public DYNotificationMessage(
		String title, String message, long notifTime, int repeatType, boolean bUseSound, String soundPath, int tag)
   {
       _message = message;
       _title = title;
       _notifTime = notifTime;
       _repeatType = repeatType;
       _bUseSound = bUseSound;
       _soundPath = soundPath;
       _tag = tag;
   }

   public DYNotificationMessage(){
       
   }            
}
