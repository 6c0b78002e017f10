/*
 * Shows the app version and, while the main activity reports a connection, the firmware and radio
 * versions stored in the settings for the last device address. The Help button copies a bundled
 * PDF manual from the assets to external storage the first time it is needed, then opens it in a
 * PDF viewer through a FileProvider content URI. The Back button finishes the activity.
 */
package eu.pelnerix.smartloadcell.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AboutActivity extends AppCompatActivity {

    public CellSettings getMainSettings() {
        return _mainSettings;
    }

    public String _lastAddress;
    String filename= "manual_SLC_v1.3.pdf";
    CellSettings _mainSettings = null;

    private SharedPreferences _sp = null;

    /**
     * Both the settings object and the preferences are created here because onResume reads from
     * both of them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        _mainSettings = new CellSettings();
        _sp = getSharedPreferences(getString(R.string.file_setup), Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView tvVersion = findViewById(R.id.textViewAB11);
        TextView tvFirmware = findViewById(R.id.textViewAB13);
        TextView tvRadio = findViewById(R.id.textViewAB14);
        tvVersion.setText(MainActivity.VERSION);
        // The connection state comes from the main activity's static Instance, so that activity
        // must already exist. The state decides which version rows are shown.
        if (MainActivity.Instance._isConnected) {
            tvFirmware.setVisibility(View.VISIBLE);
            tvRadio.setVisibility(View.VISIBLE);
            _lastAddress = _sp.getString(getResources().getString(R.string.settings_last_addr), "");
            // The preference defaults to an empty string, so an empty address means no device has
            // been stored yet. In that case the firmware and radio rows keep their layout text.
            if (_lastAddress.length() > 0) {
                _mainSettings.ReadStored(_lastAddress);
                tvFirmware.setText(_mainSettings.firmware);
                tvRadio.setText(_mainSettings.laird_version);
            }
        }
        else {
            // When no device is connected, the firmware row shows the not-connected message and
            // the radio row is hidden.
            tvFirmware.setText(getResources().getString(R.string.msg_not_con));
            tvRadio.setVisibility(View.INVISIBLE);
        }


        Button btnBack = findViewById(R.id.buttonABback);
        Button btnHelp = findViewById(R.id.buttonABhelp);
        // The listeners are set again on every resume and replace the earlier ones.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btnHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File file = new File(Environment.getExternalStorageDirectory()+ "/" +filename);

                // The manual is copied only when no file has that name yet, so an existing file is
                // reused as it is.
                if (!file.exists()) { CopyAssetsbrochure(); }

                file = new File(Environment.getExternalStorageDirectory() + "/" +filename);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The viewer gets a content URI with read permission; a file URI would throw.
                intent.setDataAndType(FileProvider.getUriForFile(AboutActivity.this, getPackageName() + ".fileprovider", file), "application/pdf");
                // setFlags replaces all flags, so the new-task and read-grant flags must be added
                // after it, not before.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try{
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK, which is set above.
                    getApplicationContext().startActivity(intent);
                }
                catch(ActivityNotFoundException e){
                    showNoPdfViewerToast();
                }
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        finish();
    }
    void showNoPdfViewerToast()
    {
        Toast.makeText(this,"No Application Available to View PDF", Toast.LENGTH_SHORT).show();
    }


    /**
     * Lists the asset root and copies the entry whose name matches the manual name, ignoring case.
     * After a successful copy, the break stops the scan. If the list cannot be read, nothing is
     * copied.
     */
    private void CopyAssetsbrochure() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        if (files == null) {
            return;
        }
        // The loop variable hides the field, so the match is checked against this.filename.
        for(String filename : files) {
            if(filename.equalsIgnoreCase(this.filename))
            {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(filename);
                    out = new FileOutputStream(Environment.getExternalStorageDirectory()+"/"+ filename);
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                    break;
                } catch(Exception e) {
                    Log.e("tag", e.getMessage());
                    // A partial copy is removed, so the next press copies the manual again.
                    new File(Environment.getExternalStorageDirectory()+"/"+ filename).delete();
                } finally {
                    // Closes the streams a failed copy left open; closing them again after a
                    // good copy does nothing.
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        Log.e("tag", e.getMessage());
                    }
                }
            }
        }

    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The streams are left open for the caller
     * to close.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
