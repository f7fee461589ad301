package com.obmemex.bizproductivitytool.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.alrarex.bbiservice.service.CloudService2;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;

/**
 * List fragment that browses a cloud folder. LoadDirectoryTask reads and writes its package-level
 * fields directly: items, currentPath, adapter, emptyView, progressDialog and noResults.
 */
public class CopyDirectoryFragment extends SherlockListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	ArrayList items;
	String currentPath;
	FileListAdapter adapter;
	TextView emptyView;
	Context context;

	CloudService2 fileService;
	ProgressDialog progressDialog;
	boolean noResults = false;

	private View rootView;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logWarningWithTag("BizProductivityTools", "SettingsCopyDirectoryFragmentActivity, onCreate, starts");

		super.onCreate(savedInstanceState);

		this.context = this.getSherlockActivity();

		this.getActivity().setTitle("Copy directory");

		fileService = new CloudService2();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// rootView is set only when onCreateView had a container, so emptyView is looked up only
		// in that case.
		if (rootView != null) {
			emptyView = (TextView) rootView.findViewById(R.id.txt_no_dir);
		}

		items = new ArrayList();

		// Starting folder. onResume passes it to updateContent, which makes the first load.
		currentPath = "/SPACE/CLOUD/MobileOffice";

		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemClickListener(this);
	}

	// Returns null for the cloud root, otherwise the path without its last segment
	final String parentOf(String path) {
		// For example, "/SPACE/CLOUD/MobileOffice" gives "/SPACE/CLOUD".
		return path.equals("/SPACE/CLOUD") ? null : path.substring(0, path.lastIndexOf("/"));
	}

	/**
	 * Starts a fresh list before the task starts, so the task appends into an empty list while the
	 * shown adapter keeps the old one. isPurge is not read here.
	 */
	public void updateContent(String path, boolean isPurge) {
		Logger.logWarningWithTag("sample", "updateContent start================");

		currentPath = path;
		items = new ArrayList();
		new LoadDirectoryTask(this).execute(currentPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_browse_directory, container, false);

		return rootView;

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A folder row opens that folder; the up row opens the parent of the current folder.
		FileListEntry entry = (FileListEntry) parent.getItemAtPosition(position);
		if (entry.isUpDir())
			updateContent(parentOf(currentPath), false);
		else if (entry.getFile().isFolder)
			updateContent(entry.getPath(), false);
	}

	@Override
	public void onResume() {
		Logger.logWarningWithTag("sample", "onResume start================");
		// Reloads the current folder every time the fragment resumes.
		updateContent(currentPath, false);
		super.onResume();
	}
}
