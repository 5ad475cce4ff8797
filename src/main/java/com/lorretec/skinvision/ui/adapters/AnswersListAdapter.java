package com.lorretec.skinvision.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.skinvision.R;

import java.util.List;

/**
 * It represents its sub-views as an Answers List where each item has its own
 * check state.
 */
public class AnswersListAdapter extends ArrayAdapter<String> {
	Context context;
	private List<String> items;
	private LayoutInflater vi;
	boolean[] itemStates;

	class ViewHolder {
		// Image viewer for checked state of items
		ImageView answerState;
		// TextView that represents the text of the items
		TextView answerText;
	}

	public AnswersListAdapter(Context ctxt, List<String> pl) {
		super(ctxt, 0, pl);
		this.context = ctxt;
		this.items = pl;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int pos, View view, ViewGroup parent) {
		View v = view;
		ViewHolder holder;
		if (v == null) {
			v = vi.inflate(R.layout.quiz_answers_list_adapter, null);
			holder = new ViewHolder();
			holder.answerText = (TextView) v
					.findViewById(R.id.answersAdapterText);
			holder.answerState = (ImageView) v
					.findViewById(R.id.answersAdapterLeftImg);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		String answer = items.get(pos);
		if (answer != null) {
			holder.answerText.setText(answer);
			if (!itemStates[pos])
				holder.answerState
						.setImageResource(R.drawable.ic_checkmark_off);
			else
				holder.answerState
						.setImageResource(R.drawable.ic_checkmark_on);
		}
		return v;
	}

	@Override
	public int getCount() {
		// A new array, clearing all check states, only when there is none or the items changed
		// in number; the list queries the count on every layout pass.
		if (itemStates == null || itemStates.length != items.size())
			resetItemState();
		return items.size();
	}

	public void resetItemState() {
		itemStates = new boolean[items.size()];
	}
}
