/*
 * Asks the package manager for every activity that answers a main launcher intent and shows their
 * labels in a grid. A click hands the chosen app's package name, with an empty second argument, to
 * installExternalApp on the home screen activity.
 */
package com.daldelor.classictv;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Vector;

/** The device's launchable apps; a click launches one through the home screen. */
public class AppListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        Vector<String> labels = new Vector<>();
        // Labels are added in the same order as apps, so a grid position is also the index of its
        // app in apps, which the click handler relies on.
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(pm).toString());
        }
        GridView grid = (GridView) findViewById(R.id.apps_grid);
        grid.setAdapter(new ArrayAdapter<>(this, R.layout.app_list_item, labels));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeActivity.getInstance().installExternalApp(apps.get(position).activityInfo.packageName, "");
            }
        });
    }
}
