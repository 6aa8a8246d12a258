/*
 * Shows an about screen with a QR image and a button that displays the current cache size and
 * clears cached course files when pressed. FileUtil does the measuring, formatting and deleting.
 */
package com.vallaria.tv.ui.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vallaria.tv.R;
import com.vallaria.tv.util.FileUtil;

public class AboutActivity extends Activity {
    @Bind(R.id.bt_clear_cache)
    Button btClearCache;
    @Bind(R.id.activity_about)
    LinearLayout activityAbout;
    @Bind(R.id.iv_qr_code)
    ImageView ivQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The annotated fields are null until this bind, so each use of them below must come after
        // it.
        ButterKnife.bind(this);
        ivQrCode.requestFocus();
        long size = FileUtil.getCacheSize(this);
        String text = "清空缓存\n" + FileUtil.formatFileSize(size);
        btClearCache.setText(text);
        btClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long cacheSize = FileUtil.getCacheSize(AboutActivity.this);
                // A size under 10, in whatever unit getCacheSize returns, counts as already empty:
                // the toast reports success and nothing is deleted.
                if (cacheSize < 10) {
                    Toast.makeText(AboutActivity.this, "已经成功清空缓存", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(AboutActivity.this, "清空成功", Toast.LENGTH_SHORT).show();
                FileUtil.deleteCacheCourse(AboutActivity.this);
                // The label drops the size line instead of measuring the cache again after
                // deletion.
                btClearCache.setText("清空缓存");

            }
        });
    }
}
