/*
 * Lists studies as expandable rows and acts as the item click listener of its own ListView. Each
 * row shows the title, a thumbnail of the last analysis and a FlowLayout holding one
 * ArchivedImagePreview per analysis. The study whose id is stored in shared preferences gets an
 * extra reminder preview and reminder text. rowStatuses holds each position's expanded state:
 * onItemClick sets it, getView restores it, and notifyDataSetChanged collapses all rows.
 */
package com.lorretec.skinvision.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.ui.view.ArchivedImagePreview;
import com.lorretec.skinvision.ui.view.FlowLayout;
import com.lorretec.skinvision.util.Util;

import java.util.Iterator;
import java.util.List;

/**
 * Represents each study in a row with a preview of its latest analysis and
 * its title. When a row is clicked, its analyses are shown in an expanded
 * area.
 * 
 */
public class ArchiveListAdapter extends ArrayAdapter<Study> implements
		AdapterView.OnItemClickListener {
	Context context;
	/**
	 * Sized to the list at construction and again in notifyDataSetChanged, so any change to the
	 * list must be followed by that call before rows are bound.
	 */
	private boolean[] rowStatuses;
	private List<Study> studiesList;
	private LayoutInflater vi;
	/**
	 * Read once at construction; defaults to 0 when the preference key is missing.
	 */
	private int remindedStudyId;

	class ViewHolder {
		// Image preview of this study
		ArchivedImagePreview archiveThumbnail;
		FlowLayout archiveContent;
		// TextView that represents the title of the study
		TextView archiveName;
		// An arrow image to point as the row is expandable
		ImageView rightArrow;
		// Shown only for the reminded study
		TextView archiveStudyReminderText;
	}

	public ArchiveListAdapter(Context ctxt, List<Study> pl) {
		super(ctxt, 0, pl);
		this.context = ctxt;
		this.studiesList = pl;
		rowStatuses = new boolean[pl.size()];
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get study id for the reminder
		remindedStudyId = Util.getSharedPreferences(ctxt).getInt(
				"study_that_needs_refresh_id", 0);
	}

	public View getView(int pos, View view, ViewGroup parent) {
		((ListView) parent).setOnItemClickListener(this);
		View v = view;
		ViewHolder holder;
		if (view == null) {
			v = vi.inflate(R.layout.archive_list_adapter, null);
			holder = new ViewHolder();
			holder.archiveThumbnail = (ArchivedImagePreview) v
					.findViewById(R.id.archiveAdapterLeftImg);
			holder.archiveName = (TextView) v
					.findViewById(R.id.archiveAdapterText);
			holder.archiveStudyReminderText = (TextView) v
					.findViewById(R.id.archiveStudyReminderText);
			holder.archiveContent = (FlowLayout) v
					.findViewById(R.id.archiveArchivesLayout);
			holder.rightArrow = (ImageView) v
					.findViewById(R.id.archiveAdapterArrow);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Study study = studiesList.get(pos);
		if (study != null) {
			holder.archiveName.setText(study.getTitle());
			// Relies on the row root being a LinearLayout whose second child is the FlowLayout;
			// onItemClick relies on the same structure.
			FlowLayout tempLayout = (FlowLayout) ((LinearLayout) v)
					.getChildAt(1);
			// Recycled rows still hold the previous study's previews, so the container is emptied
			// before refilling.
			tempLayout.removeAllViews();
			if (study.getAnalysesList() != null
					&& study.getAnalysesList().size() > 0) {
				// Check if this is the reminded study and set out accordingly
				if (study.getStudyId() == remindedStudyId) {
					// Added before the analysis previews, so the reminder entry comes first.
					ArchivedImagePreview ip = new ArchivedImagePreview(context);
					ip.updateForPhotoReminder(remindedStudyId);
					holder.archiveStudyReminderText.setVisibility(View.VISIBLE);
					tempLayout.addView(ip);
				} else {
					holder.archiveStudyReminderText.setVisibility(View.GONE);
				}
				// Create a view for every archive
				for (Analysis archive : study.getAnalysesList()) {
					ArchivedImagePreview ip = new ArchivedImagePreview(context,
							archive, tempLayout);
					tempLayout.addView(ip);
				}
				// The last element of the list becomes the row thumbnail; true marks it as the
				// reminded study.
				Iterator<Analysis> analysisIterator = study.getAnalysesList()
						.iterator();
				Analysis analysis = null;
				while (analysisIterator.hasNext()) {
					analysis = analysisIterator.next();
				}
				if (analysis != null) {
					// Set the thumbnail for the study
					if(study.getStudyId() == remindedStudyId){
						holder.archiveThumbnail.updateForArchivePreview(analysis,
								true);
					} else
						holder.archiveThumbnail.updateForArchivePreview(analysis,
								false);
				}

			} else
				holder.archiveStudyReminderText.setVisibility(View.GONE);
			// Restore the expanded state of the row
			if (rowStatuses[pos]) {
				holder.archiveContent.setVisibility(View.VISIBLE);
				holder.rightArrow.setImageResource(R.drawable.ic_arrow_down);
			} else {
				holder.archiveContent.setVisibility(View.GONE);
				holder.rightArrow.setImageResource(R.drawable.ic_arrow);
			}
		}
		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		// Every row is collapsed, and the array is resized to the current list.
		rowStatuses = new boolean[studiesList.size()];
		super.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Child 0 is the header LinearLayout, and its third child (index 2) is the arrow image;
		// both indexes must match archive_list_adapter's layout. The current visibility decides
		// the toggle, and the state is recorded so getView restores it when the row is bound
		// again.
		FlowLayout layout = (FlowLayout) ((LinearLayout) view).getChildAt(1);
		ImageView showState = (ImageView) ((LinearLayout) ((LinearLayout) view)
				.getChildAt(0)).getChildAt(2);
		if (layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
			showState.setImageResource(R.drawable.ic_arrow);
			rowStatuses[position] = false;
		} else {
			layout.setVisibility(View.VISIBLE);
			showState.setImageResource(R.drawable.ic_arrow_down);
			rowStatuses[position] = true;
		}
	}
}
