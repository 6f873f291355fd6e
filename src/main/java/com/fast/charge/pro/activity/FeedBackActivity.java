/*
 * Collects feedback text and sends it with ACTION_SEND through a chooser. The user picks any app
 * that accepts plain text, and the subject comes from R.string.as.
 */
package com.fast.charge.pro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

/**
 * A text field whose text the send button hands to a chooser; an empty text is refused.
 */
public class FeedBackActivity extends ColorBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initBackRow();

        final EditText text = findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that text made only of spaces counts as empty and is refused with a
                // toast.
                String feedback = text.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)) {
                    Toast.makeText(FeedBackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.as));
                intent.putExtra(Intent.EXTRA_TEXT, feedback);
                // createChooser makes the user choose each time rather than reuse a default app.
                startActivity(Intent.createChooser(intent, getString(R.string.feedback_send)));
            }
        });
    }
}
