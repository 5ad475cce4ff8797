/*
 * Shows archived studies, one per row: an image of each study's last analysis fetched by
 * AsyncImageDownloader, its title, and a check image. The check image follows the package-visible
 * itemStates array, which this class only reads and resizes. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.lorretec.skinvision.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.webservice.AsyncImageDownloader;

import java.util.Iterator;
import java.util.List;

/**
 * Represents each archived study in a row with a preview of its latest
 * analysis, its title and a check mark.
 *
 */

public class ArchiveDialogListAdapter extends ArrayAdapter<Study> {
	Context context;
	private List<Study> archivedStudies;
	private LayoutInflater vi;
	/**
	 * One flag per position; true shows ic_checkmark_on. getCount recreates the array, all false,
	 * whenever its length differs from the list size.
	 */
	boolean[] itemStates;

	class ViewHolder {
		// Image viewer
		ImageView archiveImagePreview;
		// TextView that represents the title of the study
		TextView archiveName;
		// Image to represent the check state of the study
		ImageView checkState;
	}

	public ArchiveDialogListAdapter(Context ctxt, List<Study> pl) {
		super(ctxt, 0, pl);
		this.context = ctxt;
		this.archivedStudies = pl;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int pos, View view, ViewGroup parent) {
		View v = view;
		ViewHolder holder;
		if (v == null) {
			v = vi.inflate(R.layout.archive_dialog_list_row, null);
			holder = new ViewHolder();
			holder.archiveImagePreview = (ImageView) v
					.findViewById(R.id.archiveDialogAdapterLeftImg);
			holder.archiveName = (TextView) v
					.findViewById(R.id.archiveDialogAdapterText);
			holder.checkState = (ImageView) v
					.findViewById(R.id.archiveDialogAdapterArrow);
			v.setTag(holder);
			
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Study studyElement = archivedStudies.get(pos);
		if (studyElement != null) {
			// Walks the iterator to its end to reach the last analysis. An empty list leaves it
			// null, so no download starts.
			if (studyElement.getAnalysesList() != null) {
				Iterator<Analysis> analysisIterator = studyElement.getAnalysesList().iterator();
				Analysis lastAnalysis = null;
				while (analysisIterator.hasNext()) {
					lastAnalysis = analysisIterator.next();
				}
				if(lastAnalysis != null) {
					// Each bind starts a new download whose target is this row's preview
					// ImageView.
					new AsyncImageDownloader(holder.archiveImagePreview).execute(lastAnalysis.getImageUrl());
				}
			}
			holder.archiveName.setText(studyElement.getTitle());
			// itemStates is created in getCount when the number of studies changes.
			if (!itemStates[pos])
				holder.checkState
						.setImageResource(R.drawable.ic_checkmark_off);
			else
				holder.checkState
				.setImageResource(R.drawable.ic_checkmark_on);
		}
		return v;
	}

	@Override
	public int getCount() {
		// The list queries the count before binding rows, so the array is sized before getView
		// indexes it. A change in the number of studies clears every check.
		if (itemStates == null || itemStates.length != archivedStudies.size())
			resetItemState();
		return archivedStudies.size();
	}

	/**
	 * Every position becomes unchecked.
	 */
	public void resetItemState() {
		itemStates = new boolean[archivedStudies.size()];
	}
}
