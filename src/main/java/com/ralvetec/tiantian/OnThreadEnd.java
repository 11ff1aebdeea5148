/*
 * Completion callback passed to FSFileUtils.paste and delete; FileListService's versions redraw
 * the listing and clear the selection.
 */
package com.ralvetec.tiantian;

public interface OnThreadEnd {
	public void onEnd();
}
