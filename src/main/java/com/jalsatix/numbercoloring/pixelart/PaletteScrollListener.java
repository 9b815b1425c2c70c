package com.jalsatix.numbercoloring.pixelart;

import android.os.AsyncTask;

class PaletteScrollListener extends EndlessScrollListener {
	final MainActivity activity;

	PaletteScrollListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLoadMore(int page, int totalItemsCount) {
		PixelSyncManager sync = activity.saveManager;
		// setOnScrollListener calls in before onCreate has made the sync manager.
		if (sync == null || sync.syncTask == null)
			return false;
		AsyncTask<?, ?, ?> task = sync.syncTask;
		// One page at a time: repeated calls while a sync runs, or past the first id, start nothing.
		if (sync.cursor <= 0 || task.getStatus() != AsyncTask.Status.FINISHED)
			return false;
		// This starts the next page from the cursor. The status check above fails until this
		// page's task has finished, so it runs one page at a time.
		sync.startSync();
		return true;
	}
}
