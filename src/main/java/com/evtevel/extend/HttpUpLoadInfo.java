/*
 * An unchanging record of one upload: user id, item id, upload mode and the local file, whose full
 * path the constructor splits once into a directory and a file name.
 */
package com.evtevel.extend;

public class HttpUpLoadInfo {
	/**
	 * Possible m_mode values. The constructor stores any int as given, and the field's default 0
	 * matches UPLOAD_MODE_SINGLE.
	 */
	public static final int UPLOAD_MODE_SINGLE = 0;
	public static final int UPLOAD_MODE_GROUP = 1;
	public static final int UPLOAD_MODE_HEAD = 2;

	private String m_fileFullPathAndName = null;
	private String m_filePath = null;
	private String m_fileName = null;
	private String m_tmpPath = null;
	private int m_uid = 0;
	private int m_id = 0;
	private int m_mode = 0;

	public HttpUpLoadInfo(int _uid, int _id, int _mode, String _fileFullPathAndName, String _tmpPath)
	{
		m_uid = _uid;
		m_id = _id;
		m_mode = _mode;
		m_fileFullPathAndName = _fileFullPathAndName;
		m_tmpPath = _tmpPath;

		// The path is split at its last "/". "/sdcard/a/b.png" gives path "/sdcard/a" and name
		// "b.png". With a null path or no "/", both stay null, and a trailing "/" gives an empty
		// name.
		if(m_fileFullPathAndName != null) {
			int _index = -1;
			_index = m_fileFullPathAndName.lastIndexOf("/");
			if (_index != -1) {
				m_fileName = m_fileFullPathAndName.substring(_index + 1);
				m_filePath = m_fileFullPathAndName.substring(0, _index);
			}
		}
	}

	public int getUid()
	{
		return m_uid;
	}

	public int getId()
	{
		return m_id;
	}

	public int getMode()
	{
		return m_mode;
	}

	public String getFileFullPathAndName()
	{
		return m_fileFullPathAndName;
	}
	public String getFilePath()
	{
		return m_filePath;
	}
	public String getFileName()
	{
		return m_fileName;
	}
	public String getTmpPath()
	{
		return m_tmpPath;
	}

}
