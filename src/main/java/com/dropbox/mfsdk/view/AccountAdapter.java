/*
 * Adapts a list of DeviceUser entries for a RecyclerView. Each row shows the user name followed by
 * its source in parentheses, and the row's sign-in button passes that name and source to an
 * AccountSelectListener. Layouts and view ids are looked up by name at runtime through the
 * adapter's context.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.entry.DeviceUser;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {

    private final Context context;
    /**
     * Held as given. A null list yields zero rows, so the binding code is never asked to index it.
     */
    private final List<DeviceUser> accounts;
    private final AccountSelectListener listener;


    public AccountAdapter(Context context, List<DeviceUser> accounts, AccountSelectListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        // For user "player1" from "Google" the row reads "player1(Google)", with no space before
        // the parenthesis.
        String userName = accounts.get(position).getUsername() + "(" +  accounts.get(position).getFrom()+ ")";
        holder.usernameText.setText(userName);

        holder.signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so a row that has moved since binding still reports its current entry.
                    listener.onAccountSelected(accounts.get(holder.getAdapterPosition()).getUsername(), accounts.get(holder.getAdapterPosition()).getFrom());
                }
            }
        });
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutFile = context.getResources().getIdentifier("mf_item_local_account", "layout", context.getPackageName());
        // Inflated with no parent, so the row gets its layout params from the RecyclerView's
        // defaults.
        View itemView = LayoutInflater.from(context).inflate(layoutFile, null);

        return new AccountViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.accounts == null ? 0 : this.accounts.size();
    }


    /**
     * Non-static so the id lookup can use the adapter's context and package name.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder {
        private final TextView usernameText;
        private final Button signInButton;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            Resources resource = context.getResources();
            String pkgName = context.getPackageName();

            usernameText = itemView.findViewById(resource.getIdentifier("mf_account", "id", pkgName));
            signInButton = itemView.findViewById(resource.getIdentifier("mf_sign_in", "id", pkgName));

        }
    }

    public interface AccountSelectListener {
        void onAccountSelected(String user, String from);
    }
}
