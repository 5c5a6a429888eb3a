/*
 * Shows stored device accounts in a dialog. onCreate inflates the layout by name, caps the window
 * width, then calls setupList to bind a vertical RecyclerView with an AccountAdapter and wire the
 * close button. Row selection goes straight to the listener passed in, and the dialog does not
 * dismiss itself when a row is chosen.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.entry.DeviceUser;
import com.dropbox.mfsdk.utils.DensityUtils;
import com.dropbox.mfsdk.utils.ResourceHelper;

import java.util.List;

public class AccountListDialog extends Dialog {
    private final List<DeviceUser> accounts;
    private final AccountAdapter.AccountSelectListener listener;

    public AccountListDialog(@NonNull Context context, List<DeviceUser> accounts, AccountAdapter.AccountSelectListener listener) {
        super(context);
        this.accounts = accounts;
        this.listener = listener;
    }

    /**
     * Must run after setContentView, since every view here is looked up in the dialog's content.
     */
    private void setupList() {
        RecyclerView recyclerView = findViewById(getContext().getResources().getIdentifier("mf_recycler", "id", getContext().getPackageName()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        AccountAdapter adapter = new AccountAdapter(getContext(), accounts, listener);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The custom divider drawable is applied only from API 21; older versions keep the
        // decoration's default divider.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            divider.setDrawable(ResourceHelper.getDrawable(getContext(), "mf_divider"));
        }
        recyclerView.addItemDecoration(divider);

        // Tapping the close view dismisses the dialog.
        findViewById(getContext().getResources().getIdentifier("mf_close", "id", getContext().getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(
                getContext().getResources().getIdentifier("mf_local_account_dialog", "layout", getContext().getPackageName()), null, false));

        Window window = this.getWindow();
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        final WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the smaller of 411 dp as converted by DensityUtils and the width of the
        // visible display frame. With a 720 px visible frame and an 822 px cap, the dialog gets
        // 720 px.
        int maxWidth = DensityUtils.dp2px(getContext(), 411.0F);
        lp.width = Math.min(maxWidth, rect.width());
        window.setAttributes(lp);

        setupList();
    }
}
