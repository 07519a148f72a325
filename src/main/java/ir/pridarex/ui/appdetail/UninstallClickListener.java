/*
 * Opens the system uninstall screen for the shown app through an ACTION_DELETE intent with a
 * package URI. Any failure, including appInfo not yet loaded, is printed and reported with a short
 * toast.
 */
package ir.pridarex.ui.appdetail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import ir.pridarex.R;

class UninstallClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    UninstallClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        try {
            final Intent intent = new Intent(Intent.ACTION_DELETE);
            // For the package com.example.app the data URI is "package:com.example.app".
            intent.setData(Uri.parse("package:" + this.appDetail.appInfo.getPackageName()));
            this.appDetail.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.appDetail.activity, this.appDetail.activity.getString(R.string.error_favorite), Toast.LENGTH_SHORT).show();
        }
    }
}
