/*
 * A request callback that receives the response string on success, or an IOException or another
 * Exception on failure.
 */
package com.evtevel.extend;

import java.io.IOException;

public interface RequestListener
{
	public void onComplete( String response);
	public void onIOException( IOException e );
	public void onError( Exception e );
}
