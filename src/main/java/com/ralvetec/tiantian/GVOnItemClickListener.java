/*
 * Handles taps on the file grid. In select mode a tap toggles the position in the service's shared
 * selected set along with its highlight. Otherwise a directory tap lists that directory and
 * records it in history, while any other tap highlights just that item and keeps its path for
 * selectImg(). The constructor calls home(), so the root is shown as soon as the listener exists.
 */
package com.ralvetec.tiantian;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class GVOnItemClickListener implements AdapterView.OnItemClickListener {

	private static final String TAG = "LVOnItemClickListener";

	private String selectedPath = "";

	private FileListService fileListService;

	public GVOnItemClickListener(FileListService fileListService) {
		this.fileListService = fileListService;
		fileListService.home();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (fileListService.isCanSelect()) {
			Set<Integer> selected = fileListService.getSelected();
			for (Iterator<Integer> iterator = selected.iterator(); iterator
					.hasNext();) {
				Integer item = iterator.next();
				// The method returns right after removing, so the iterator is never advanced after
				// the set changes.
				if (item.equals(position)) {
					view.setBackgroundColor(Color.TRANSPARENT);
					selected.remove(position);
					return;
				}
			}
			view.setBackgroundResource(R.drawable.selectedColor);
			selected.add(position);

		} else {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) fileListService
					.getGridView().getItemAtPosition(position);
			// The tapped item's name is resolved against the service's current path, which falls
			// back to rootPath.
			File file = new File(fileListService.getCurrentPath() + "/" + (String) item.get("file"));
			// A non-directory tap highlights only that item and remembers its path for
			// selectImg(). A directory tap navigates and records history.
			if (!file.isDirectory()) {
				for (int i = 0; i < parent.getChildCount(); i++) {
					parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
				}
				view.setBackgroundColor(Color.LTGRAY);
				selectedPath = file.getPath();
			} else {
				fileListService.fill(file.getPath());
				fileListService.change(file.getPath());
			}
		}
	}

	public File selectImg() {
		// Accepts only the last tapped non-directory, and only if the text after its last dot is
		// one of five lowercase image extensions. So "photo.JPG" gives "JPG" and null.
		if (selectedPath.equals("")) {
			return null;
		} else {
			System.out.println(selectedPath);
			String type = selectedPath.substring(selectedPath.lastIndexOf(".") + 1,
					selectedPath.length());
			if (type.equals("png") || type.equals("jpg")
					|| type.equals("gif") || type.equals("jpeg")
					|| type.equals("bmp")) {
				return new File(selectedPath);
			} else {
				return null;
			}
		}
	}
}
