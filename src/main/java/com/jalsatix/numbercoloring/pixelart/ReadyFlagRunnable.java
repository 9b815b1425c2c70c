package com.jalsatix.numbercoloring.pixelart;

/**
 * Sets paintMode on the given view when run.
 */
class ReadyFlagRunnable implements Runnable {
	final PixelArtView outer;
	
	ReadyFlagRunnable(PixelArtView view)
	{
		outer = view;
	}
	
	@Override
	public void run() 
	{
		outer.paintMode = true;
	}
}
