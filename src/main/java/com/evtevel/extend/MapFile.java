/*
 * Keeps a string key/value map as a JSON object, stored encrypted in one file. Both constructors
 * split the location into directory and file name, then init reads the whole file, decrypts it
 * with Des.deCrypto and parses it; any failure leaves an empty object instead. Inserts change only
 * memory and set a dirty flag, and save writes the whole object back, re-encrypted, only while
 * that flag is set. Reads, inserts and save are synchronized on the instance; isEmptyFile and
 * deleteSelf are not.
 */
package com.evtevel.extend;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFile
{
	private String m_path = null;
	private String m_fn = null;
	private JSONObject m_jb = null;
	private boolean m_isInsert = false;
	private boolean m_isEmpty = true;
	
	public MapFile( String _path, String _fn ) 
	{
		m_path = _path;
		m_fn = _fn;
		init();
	}
	
	public MapFile( String _fullPathName ) 
	{
		// Splits at the last '/', so "data/cfg.bin" gives m_path "data/" and m_fn "cfg.bin"; with
		// no slash m_path is "", and m_path+m_fn still equals the input.
		int _index = _fullPathName.lastIndexOf( "/" );
		if ( _index != -1 )
		{
			m_path = _fullPathName.substring( 0, _index+1 );
			m_fn = _fullPathName.substring( _index+1 );
		}
		else
		{
			m_path = "";
			m_fn = _fullPathName;
		}
		init();
	}
	
	private void init() 
	{
		File _file = new File(m_path+m_fn);
		boolean _isHandle = false;
		if( _file.exists() )
		{
			// The file length in bytes sizes the char buffer, which a single read call fills.
			int _len = (int) _file.length();
			try
			{
				FileReader _fr = new FileReader( _file );
				BufferedReader _br = new BufferedReader( _fr );
				char[] _buf = new char[ _len ];
				_br.read( _buf );
				_br.close();
				// Decryption and JSON parsing both sit inside the try, so a bad key, corrupt data
				// or invalid JSON all end in the catch.
				String _str = Des.deCrypto( new String(_buf) , "DES_KEY_PLACEHOLDER" );
				m_jb = new JSONObject( _str );
				_isHandle = true;
			}
			catch( Exception e )
			{
				e.printStackTrace();
				_isHandle = false;
			}

		}	
		// A missing or unreadable file leaves m_isEmpty true and starts with an empty map.
		if( !_isHandle ) m_jb = new JSONObject();
		else m_isEmpty = false;
	}
	
	public boolean isEmptyFile()
	{
		return m_isEmpty;
	}
	
	synchronized public boolean containKey( String _key ) 
	{
		return m_jb.has( _key );
	}
	
	synchronized public void insertValue( String _key, String _val )
	{
		try
		{
			m_jb.put( _key, _val );
			// The dirty flag is what lets save write; without it save does nothing.
			m_isInsert = true;
			m_isEmpty = false;
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}	
	}
	
	synchronized public void insertValueAndSave( String _key, String _val )
	{
		insertValue( _key, _val );
		save();
	}
	
	synchronized public String getValue( String _key )
	{
		String _ret = null;
		try
		{
			_ret = m_jb.getString( _key );
		}
		catch( JSONException e )
		{
			// missing key: return null
		}
		return _ret;
	}
	
	synchronized public void save()
	{
		// With no insert since the last successful save, nothing is written, so the file is not
		// created.
		if( m_isInsert )
		{
			File _file = new File( m_path + m_fn );
			try
			{
				_file.createNewFile();
				FileWriter _fw = new FileWriter( _file );
				BufferedWriter _bw = new BufferedWriter( _fw );
				// The whole map is encrypted and written over the old content, because FileWriter
				// truncates the file.
				String _str = Des.enCrypto( m_jb.toString(), "DES_KEY_PLACEHOLDER" );
				char[] _buf = new char[ _str.length() ];
				_str.getChars( 0, _str.length(), _buf, 0 );
				_bw.write( _buf );
				_bw.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
                // Each failure returns early, so m_isInsert stays true and a later save retries
                // the write.
                return;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
                return;
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
                return;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
                return;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
                return;
			} catch (BadPaddingException e) {
				e.printStackTrace();
                return;
			}
			// The flag is cleared only after the write and close have succeeded.
			m_isInsert = false;
		}
	}
	
	/**
	 * Only the file is removed; the in-memory map and the flags stay as they were.
	 */
	public void deleteSelf()
	{
		File _file = new File( m_path + m_fn );
		if( _file.exists() ) _file.delete();
	}
}
