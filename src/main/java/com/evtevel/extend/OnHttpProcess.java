/*
 * Declares a progress callback that takes a current position and a total length and returns a
 * boolean.
 */
package com.evtevel.extend;

public interface OnHttpProcess 
{
	boolean onProcess( int curPos, int length );
}
