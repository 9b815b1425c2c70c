/*
 * Runnable that, when run, sets the given view's backEnabled flag to true.
 */
package com.jalsatix.numbercoloring.pixelart;

class CompletedFlagRunnable implements Runnable {
	final PixelArtView outer;
	
	CompletedFlagRunnable(PixelArtView view)
	{
		outer = view;
	}
	
	@Override
	public void run() 
	{		
    	outer.backEnabled = true;
	}
}
