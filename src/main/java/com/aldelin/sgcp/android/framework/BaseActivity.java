/*
 * Keeps app-wide state across activity recreation for every screen that extends this class.
 * onCreate ensures the shared main-thread Handler exists, stores the display size in preferences
 * once, and, when a saved Bundle is present, copies its entries back into the static fields of a
 * CommonVariable class found by reflection. onSaveInstanceState does the reverse, writing each
 * declared field under its own name.
 */
package com.aldelin.sgcp.android.framework;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.MainThreads;
import com.aldelin.sgcp.util.NullConsumer;

import java.io.Serializable;
import java.lang.reflect.Field;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // in onCreate.
        if (MainThreads.handler == null) {
            MainThreads.handler = new Handler();
        }

        SharedPreferences spf = getSharedPreferences("sgcp_sp_name", MODE_PRIVATE);
        // The flag is set only after a non-zero size is saved, so a zero-sized reading is retried
        // on a later onCreate.
        if (!spf.getBoolean("screen_info_isexist", false)) {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            if (0 != outSize.x && 0 != outSize.y) {
                SharedPreferences.Editor editor = spf.edit();
                editor.putInt("screen_width", outSize.x);
                editor.putInt("screen_height", outSize.y);
                editor.putBoolean("screen_info_isexist", true);
                // commit writes synchronously, so the flag and size are on disk before onCreate
                // goes on.
                editor.commit();
            }
        }

        // A fresh start has nothing to restore, so the static fields keep their current values.
        if (savedInstanceState == null) {
            return;
        }

        // 从Bundle中恢复CommonVariable中的静态数据
        Class cls = null;
        try {
            // The class name must match the one built in onSaveInstanceState so the Bundle keys
            // line up with the field names.
            cls = Class.forName(getString(R.string.pkg_name) + ".util.CommonVariable");
            Field[] arrFields = cls.getDeclaredFields();
            for (Field field : arrFields) {
                // A missing key yields null. A field that throws is skipped and the loop goes on.
                try {
                    field.set(null, savedInstanceState.get(field.getName()));
                } catch (Exception e) {
                    NullConsumer.consume(e);
                }
            }

        } catch (ClassNotFoundException e) {
            NullConsumer.consume(e);
        } catch (IllegalArgumentException e) {
            NullConsumer.consume(e);
        } catch (Exception e) {
            NullConsumer.consume(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 将CommonVariable中的静态数据暂存到Bundle中
        Class cls = null;
        try {
            cls = Class.forName(getString(R.string.pkg_name) + ".util.CommonVariable");
            Field[] arrFields = cls.getDeclaredFields();
            for (Field field : arrFields) {
                // A non-Serializable value throws ClassCastException; that field is skipped and
                // the loop goes on.
                try {
                    // A null field is stored as null and restored as null.
                    outState.putSerializable(field.getName(),
                            (Serializable) field.get(null));
                } catch (Exception e) {
                    NullConsumer.consume(e);
                }
            }

        } catch (ClassNotFoundException e) {
            NullConsumer.consume(e);
        } catch (IllegalArgumentException e) {
            NullConsumer.consume(e);
        } catch (ClassCastException e) {
            NullConsumer.consume(e);
        } catch (Exception e) {
            NullConsumer.consume(e);
        }

    }
}
