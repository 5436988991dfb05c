package com.obdetro.debugbutton;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdetro.debugbutton.config.ConfigManager;
import com.obdetro.debugbutton.config.ConfigModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One project's debug configuration: its build types with their values; tapping one makes it the
 * project's current build type and tells the project's listener.
 */
public class ConfigActivity extends Activity {
    public static final String EXTRA_PROJECT_ID = "projectId";

    private final List<String> mTypes = new ArrayList<>();
    private String mProjectId;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProjectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(mTypes.get(position));
            }
        });
        setContentView(list);
        refresh();
    }

    private void select(String buildType) {
        ConfigManager manager = ConfigManager.getInstance();
        manager.getCurrentBuildTypeMap().put(mProjectId, buildType);
        manager.saveCurrentBuildType();
        ConfigModel model = manager.getConfigData().get(mProjectId);
        if (model != null) {
            DebugButton.getInstance().dispatchOnConfigChangeListener(mProjectId, model.mBuildTypeNameAndValues.get(buildType));
        }
        refresh();
    }

    private void refresh() {
        mTypes.clear();
        mAdapter.clear();
        ConfigModel model = mProjectId == null ? null : ConfigManager.getInstance().getConfigData().get(mProjectId);
        if (model == null) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        String current = ConfigManager.getInstance().getCurrentBuildTypeMap().get(mProjectId);
        for (Map.Entry<String, Map<String, String>> entry : model.mBuildTypeNameAndValues.entrySet()) {
            mTypes.add(entry.getKey());
            mAdapter.add((entry.getKey().equals(current) ? "* " : "") + entry.getKey() + " " + entry.getValue());
        }
        mAdapter.notifyDataSetChanged();
    }
}
