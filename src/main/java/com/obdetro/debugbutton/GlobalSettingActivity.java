package com.obdetro.debugbutton;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdetro.debugbutton.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug settings: every project with a loaded debug configuration and its build type; a tap
 * opens that project's configuration.
 */
public class GlobalSettingActivity extends Activity {
    private final List<String> mProjects = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GlobalSettingActivity.this, ConfigActivity.class);
                intent.putExtra(ConfigActivity.EXTRA_PROJECT_ID, mProjects.get(position));
                startActivity(intent);
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mProjects.clear();
        mProjects.addAll(ConfigManager.getInstance().getConfigData().keySet());
        mAdapter.clear();
        for (String project : mProjects) {
            mAdapter.add(project + " : " + ConfigManager.getInstance().getCurrentBuildTypeMap().get(project));
        }
        mAdapter.notifyDataSetChanged();
    }
}
