/*
 * A growable byte buffer. readBytes appends at m_fill and doubles the capacity, up to a 5 MiB cap,
 * whenever the data does not fit. getbytesfill returns the bytes between m_pos and m_fill through
 * a ByteBuffer view and moves m_pos past them, and clear resets both positions.
 */
package com.evtevel.extend;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ReadBuffer 
{
	static int MAX_BUF_SIZE = 5*1024*1024;
	
	int m_size = 8192;
	byte[] m_data = new byte[ m_size ];
	byte[] m_tmpData = new byte[ 1024 ];
	ByteBuffer m_bb = ByteBuffer.wrap(m_data);
	int m_pos = 0;
	int m_fill = 0;
	int m_readbuffersize;
	
    boolean resize()
    {
		// Growth doubles the size and caps it at MAX_BUF_SIZE, for example 4 MiB to 5 MiB; once
		// the cap is reached, resize returns false.
		if(m_size >= MAX_BUF_SIZE)
		{
			return false;
		}
		int size = m_size * 2;
		if(size > MAX_BUF_SIZE)
		{
			size = MAX_BUF_SIZE;
		}
		byte[] tmp = new byte[size];
		System.arraycopy( m_data, 0, tmp, 0, m_size );
		m_size = size;
		m_data = tmp;
		// A fresh wrap starts at position 0, so the old read position is put back to keep it equal
		// to m_pos.
		m_bb = ByteBuffer.wrap(m_data);
		// restore the read position
		((Buffer) m_bb).position(m_pos);
		
		return true;
	}
    
    public byte[] getArray()
    {
    	return m_data;
    }

	
	public void clear()
	{
		((Buffer) m_bb).position(0);
		m_pos = 0;
		m_fill = 0;
	}
	
	public int readBytes(byte[] _bytes,int _length)
	{
		if(_length == -1)
		{
			return -1;
		}
		while(true)
		{
			// Loops, resizing, until the data fits; it copies straight into m_data, so the view's
			// read position is unaffected.
			if((m_size - m_fill) >= _length)
			{
				System.arraycopy( _bytes, 0, m_data, m_fill, _length );
				m_fill+=_length; // new fill pos
				return _length;
			}
			if(!resize())
			{
				// Data that cannot fit even at the cap is dropped, and 0 is returned.
				return 0;
			}
		}
	}
	
	public byte[] getbytesfill()
	{
	    int _len = m_fill-m_pos;
	    byte[] ret =new byte[_len];
	    // The view's position must equal m_pos for this to read from the right place.
	    m_bb.get(ret,0,_len);
	    m_pos = m_bb.position();	
	    return ret;
	}
}
