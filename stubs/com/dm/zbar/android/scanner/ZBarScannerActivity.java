/*
 * Plain stand-in for the camera-bound ZBar scanner: the code is typed into a field instead of
 * read by the camera. Scan returns it as SCAN_RESULT; Back, or Scan with nothing typed, cancels
 * with a message in ERROR_INFO.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ZBarScannerActivity extends Activity implements View.OnClickListener {

    EditText edtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        edtCode = new EditText(this);
        edtCode.setHint("QR code");
        Button btnScan = new Button(this);
        btnScan.setText("Scan");
        btnScan.setOnClickListener(this);
        layout.addView(edtCode);
        layout.addView(btnScan);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        String code = edtCode.getText().toString();
        if (code.isEmpty()) {
            cancel("No code was scanned");
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        cancel("Scan cancelled");
    }

    private void cancel(String message) {
        setResult(RESULT_CANCELED, new Intent().putExtra("ERROR_INFO", message));
        finish();
    }
}
