/*
 * Lists User records in item_usermgt rows, showing name, type, mobile and email plus one checkbox
 * per permission module of the listed user. The edit and delete icons start hidden. Each holder
 * shows them when the signed-in session's permission string, read from the "appSession" shared
 * preferences as that holder is created, grants those actions in the user module. Edit opens
 * AddUser with the User as an extra; delete hands the user's id and name to the listener.
 */
package com.fenbevex.gocoaching.usermgt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.usermgt.activity.AddUser;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    /**
     * Each holder overwrites this with its view's context; edit clicks start AddUser from it.
     */
    private Context context;
    private List<User> users;
    private UserActionListener listener;

    /**
     * The delete icon calls this with the user's id as userId and the user's name as action.
     */
    public interface UserActionListener {
        void onUserAction(String userId, String action);
    }

    public UserAdapter(Context ctx, List<User> l, UserActionListener lstnr) {
        context = ctx;
        users = l;
        listener = lstnr;
    }

    /**
     * Shared by all holders. Each new holder re-reads the session into permissions, but
     * modulePermissions is only assigned when the read has 11 modules, so otherwise it keeps the
     * value from an earlier holder.
     */
    String permissions, modulePermissions;

    public class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, mobileText, emailText, typeText;
        ImageView editButton;
        ImageView deleteButton;
        CheckBox homeCheck, enrollmentCheck, userCheck, courseCheck, subcourseCheck, batchCheck, taxCheck,
                reportCheck, smsCheck, memberCheck, sliderCheck;

        public UserViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            // The preferences are read once per holder, so a session change reaches only holders
            // created afterwards. The empty default splits into a single module, so the assignment
            // below is skipped.
            SharedPreferences sp = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
            permissions = sp.getString("permission", "");

            // The session permission string has 11 '~'-separated modules; the third one is user management
            String[] modules = permissions.split("~");
            if (modules.length == 11) {
                modulePermissions = modules[2];

            }

            nameText = itemView.findViewById(R.id.u_name);
            typeText = itemView.findViewById(R.id.u_type);
            mobileText = itemView.findViewById(R.id.u_mobile);
            emailText = itemView.findViewById(R.id.u_email);
            editButton = itemView.findViewById(R.id.iv_edit);
            deleteButton = itemView.findViewById(R.id.iv_delete);

            // Both icons stay hidden unless the user module's flags below set them to '1'.
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            homeCheck = itemView.findViewById(R.id.chk_home);
            enrollmentCheck = itemView.findViewById(R.id.chk_enrollment);
            userCheck = itemView.findViewById(R.id.chk_user);
            courseCheck = itemView.findViewById(R.id.chk_course);
            subcourseCheck = itemView.findViewById(R.id.chk_subcourse);
            batchCheck = itemView.findViewById(R.id.chk_batch);
            taxCheck = itemView.findViewById(R.id.chk_tax);
            reportCheck = itemView.findViewById(R.id.chk_report);
            smsCheck = itemView.findViewById(R.id.chk_sms);

            sliderCheck = itemView.findViewById(R.id.chk_slider);
            memberCheck = itemView.findViewById(R.id.chk_member);

            // With no user-module permissions seen yet, both icons stay hidden and no flags are
            // parsed.
            if (modulePermissions == null) {
                return;
            }
            // Comma-separated flags of the user module: index 2 allows edit, index 3 allows delete
            String[] perm = modulePermissions.split(",");
            // The module needs at least four comma-separated flags, or perm[2] or perm[3] throws.
            // Example: "1,1,1,0" shows edit and keeps delete hidden; spaces around a flag are
            // trimmed.
            if ((perm[2].trim()).equalsIgnoreCase("1")) {
                editButton.setVisibility(View.VISIBLE);
            }

            if ((perm[3].trim()).equalsIgnoreCase("1")) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_usermgt, parent, false);
        return new UserViewHolder(row);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final User user = users.get(position);
        (holder.nameText).setText(user.getName());
        (holder.typeText).setText(user.getType());
        (holder.mobileText).setText(user.getMobile());
        (holder.emailText).setText(user.getEmail());

        // The listed user's own permission string uses the same 11-module '~' format. Any other
        // count leaves every checkbox unchecked.
        (holder.homeCheck).setChecked(false);
        (holder.enrollmentCheck).setChecked(false);
        (holder.userCheck).setChecked(false);
        (holder.courseCheck).setChecked(false);
        (holder.subcourseCheck).setChecked(false);
        (holder.batchCheck).setChecked(false);
        (holder.taxCheck).setChecked(false);
        (holder.reportCheck).setChecked(false);
        (holder.smsCheck).setChecked(false);
        (holder.sliderCheck).setChecked(false);
        (holder.memberCheck).setChecked(false);
        // getPermissions must be non-null. String.split drops trailing empty strings, so a string
        // ending in "~" with an empty last module yields 10 parts and clears every box.
        String[] modules = (user.getPermissions()).split("~");
        if (modules.length == 11) {
            // Indexes 0 to 10 map to home, enrollment, user, course, subcourse, batch, tax,
            // report, sms, slider and member, the same order in which the session's index 2 is the
            // user module.
            String home = modules[0];
            String enroll = modules[1];
            String user1 = modules[2];
            String course = modules[3];
            String subcourse = modules[4];
            String batch = modules[5];
            String tax = modules[6];
            String rep = modules[7];
            String sms = modules[8];
            String slider = modules[9];
            String member = modules[10];

            // A module counts as present when its text contains a '0' or '1' anywhere, so
            // "0,0,0,0" also checks the box. Boxes are cleared above on every bind and only
            // set to checked here.
            if (home.contains("1") || home.contains("0")) {
                (holder.homeCheck).setChecked(true);
            }

            // Example: an empty module or "x" stays unchecked, while "0,0" or "1" is checked.
            if (enroll.contains("1") || enroll.contains("0")) {
                (holder.enrollmentCheck).setChecked(true);
            }

            if (user1.contains("1") || user1.contains("0")) {
                (holder.userCheck).setChecked(true);
            }

            if (course.contains("1") || course.contains("0")) {
                (holder.courseCheck).setChecked(true);
            }

            if (subcourse.contains("1") || subcourse.contains("0")) {
                (holder.subcourseCheck).setChecked(true);
            }

            if (batch.contains("1") || batch.contains("0")) {
                (holder.batchCheck).setChecked(true);
            }

            if (tax.contains("1") || tax.contains("0")) {
                (holder.taxCheck).setChecked(true);
            }

            if (rep.contains("1") || rep.contains("0")) {
                (holder.reportCheck).setChecked(true);
            }

            if (sms.contains("1") || sms.contains("0")) {
                (holder.smsCheck).setChecked(true);
            }


            if (slider.contains("1") || slider.contains("0")) {
                (holder.sliderCheck).setChecked(true);
            }

            if (member.contains("1") || member.contains("0")) {
                (holder.memberCheck).setChecked(true);
            }
        }

        (holder.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The User travels to AddUser under the "uData" key and is started from the
                // context field that the holders set.
                Intent intent = new Intent(context, AddUser.class);
                intent.putExtra("uData", user);
                context.startActivity(intent);
            }
        });

        (holder.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon is visible only with delete permission; the null check lets the
                // adapter work without a listener.
                if (listener != null) {
                    listener.onUserAction(user.getUserId(), user.getName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list held by reference, so list changes need a notify call
        // before rows update.
        return users.size();
    }
}
