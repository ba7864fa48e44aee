package com.fenletia.folderlock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;

import androidx.activity.s_2;
import androidx.activity.v_2;

import p0.j0_2;
import p0.j1_2;

public class LaunchFirst extends g.j_2 {

    private void initFullScreen() {
        s_2.a(this);
        setContentView(R.layout.activity_launch_first);

        // Status bar appearance (older versions: clear the light status bar flag)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                j1_2.n(controller);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }

        // Apply system bar insets as root padding (bottom kept as is)
        View root = findViewById(R.id.root_launch_first);
        j0_2.u(root, (v, insets) -> {
            h0.c_2 sb = insets.a.f(7);
            v.setPadding(sb.a, sb.b, sb.c, v.getPaddingBottom());
            return insets;
        });

        Window win = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try { v_2.B(win); } catch (Throwable t) {}
            try { v_2.q(win); } catch (Throwable t) {}
        }

        // Bottom dynamic bar
        View dyn = findViewById(R.id.bottom_inset_view);
        j0_2.u(dyn, (v, insets) -> {
            h0.c_2 sb = insets.a.f(7);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = sb.d;
            v.setLayoutParams(lp);
            v.setBackgroundColor(f0.b_2.a(this, R.color.colorPrimary));
            return insets;
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFullScreen();
        Button btnStart = findViewById(R.id.button_start);
        btnStart.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences("app_preference", MODE_PRIVATE);
            prefs.edit().putBoolean("First_launch", true).apply();
            Intent intent = new Intent(this, Locker.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        });
    }
}
