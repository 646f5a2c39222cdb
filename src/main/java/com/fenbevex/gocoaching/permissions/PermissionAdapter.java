/*
 * Displays one row per permission group, each with a master checkbox, a show/hide icon pair and a
 * nested two-column grid filled by a SubPermissionAdapter. Binding first resets the row, then
 * takes one of two paths. With an empty permissionString the box starts unchecked, and only user
 * toggles build the nested list, with mode 1 when checked and 0 when not. Otherwise the string is
 * split into eleven module parts that decide whether the box starts checked, in which case the
 * nested list gets mode 11. Sub adapters report changes to onPermissionChanged, which keeps a
 * comma-terminated id_display list per module in the "add_permission" preferences.
 */
package com.fenbevex.gocoaching.permissions;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> implements SubPermissionAdapter.PermissionCallback {

    /**
     * Used for preferences access and handed to every sub adapter. Each view holder's constructor
     * overwrites it with its own item view's context, so the value in use is the context of the
     * most recently created holder.
     */
    private Context context;
    /**
     * One row per element, in list order; getItemCount and onBindViewHolder read it directly, so
     * it must not be null.
     */
    private List<PermissionGroup> groups;
    /**
     * Must be non-null because bind calls equalsIgnoreCase on it. An empty value selects the path
     * where nothing starts checked. Any other value is expected to hold eleven parts separated by
     * "~", and each part is a comma list that needs at least two values because index 1 is read.
     */
    private String permissionString;


    /**
     * Keeps the given references as they are; the list is not copied.
     */
    public PermissionAdapter(Context context, List<PermissionGroup> groups, String permissionString) {
        this.context = context;
        this.groups = groups;
        this.permissionString = permissionString;
    }

    // Replaces the first underscore with a space and title-cases each word.
    private String formatLabel(String input) {
        // replaceFirst takes a regex, but "_" has no special meaning there, so only the first
        // underscore becomes a space. Example: "sub_course_x" becomes "sub course_x", and the loop
        // then yields "Sub Course_x".
        String modified = input.replaceFirst("_", " ");
        char[] semtence = modified.toCharArray();
        // Changes only ASCII letters: a letter at the start or after a space is raised, and a
        // letter after any other character is lowered. When the first character is a space the
        // else branch runs, but its "!= 32" tests fail first and short-circuit, so semtence[i - 1]
        // is never read at index 0. An empty label skips the loop and comes back empty.
        for (int i = 0; i < modified.length(); i++) {
            if (i == 0 && semtence[i] != (char) 32) {
                // Adding 65 - 97, that is subtracting 32, maps 'a'..'z' onto 'A'..'Z'; for example
                // 'h' (104) becomes 'H' (72).
                if ((int) semtence[i] >= 97 && (int) semtence[i] <= 122)
                    semtence[i] = (char) ((int) semtence[i] + 65 - 97);
            } else {
                if (semtence[i] != (char) 32 && semtence[i - 1] == (char) 32) {
                    if ((int) semtence[i] >= 97 && (int) semtence[i] <= 122)
                        semtence[i] = (char) ((int) semtence[i] + 65 - 97);
                } else if (semtence[i] != (char) 32 && semtence[i - 1] != (char) 32) {
                    // The reverse shift, plus 32, lowers an uppercase letter inside a word, so
                    // "HOME" becomes "Home".
                    if ((int) semtence[i] >= 65 && (int) semtence[i] <= 90)
                        semtence[i] = (char) ((int) semtence[i] + 97 - 65);
                }
            }
        }
        return new String(semtence);
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionAdapter.PermissionViewHolder holder, int position) {
        PermissionGroup group = groups.get(position);

        // A null group name would throw here, at the replaceFirst call inside formatLabel.
        String formattedLabel= formatLabel(group.getName());

        holder.checkAll.setText(formattedLabel);
        // A recycled holder starts as a new row: unchecked, collapsed, and without the previous
        // group's listener or sub list.
        holder.checkAll.setOnCheckedChangeListener(null);
        // The listener is removed first because setChecked on a box that was checked would fire
        // the listener still attached, which would build a sub adapter for the group this holder
        // showed before.
        holder.checkAll.setChecked(false);
        holder.showIcon.setVisibility(View.VISIBLE);
        holder.hideIcon.setVisibility(View.GONE);
        // The nested grid shows nothing until a listener or the block further down sets a new
        // adapter.
        holder.subRecyclerView.setAdapter(null);

        // Only an empty string takes this path. The box stays unchecked and the nested grid stays
        // empty until the user toggles the box.
        if (permissionString.equalsIgnoreCase("")) {
            holder.checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        holder.showIcon.setVisibility(View.GONE);
                        holder.hideIcon.setVisibility(View.VISIBLE);

                        // Each toggle builds a fresh sub adapter from the same sub list, with mode
                        // 1. Any state held inside the previous sub adapter is discarded.
                        SubPermissionAdapter subAdapter = new SubPermissionAdapter(
                                context,
                                group.getSubPermissions(),
                                1,
                                group.getName(),
                                PermissionAdapter.this,
                                permissionString
                        );
                        holder.subRecyclerView.setAdapter(subAdapter);
                    } else {
                        holder.showIcon.setVisibility(View.VISIBLE);
                        holder.hideIcon.setVisibility(View.GONE);

                        // Unchecking sets a mode 0 adapter rather than clearing the grid with
                        // null.
                        SubPermissionAdapter subAdapter = new SubPermissionAdapter(
                                context,
                                group.getSubPermissions(),
                                0,
                                group.getName(),
                                PermissionAdapter.this,
                                permissionString
                        );
                        holder.subRecyclerView.setAdapter(subAdapter);
                    }
                }
            });
        } else {
            // String.split drops trailing empty parts, so a value ending in "~~" yields fewer than
            // eleven parts and fails the check below.
            String[] all_per = permissionString.split("~");
            // Any other count leaves the row as reset above: unchecked, with the show icon
            // visible, no listener and an empty nested grid.
            if (all_per.length == 11) {
                // Parts map to modules by position: 0 home, 1 enrolment, 2 user, 3 course, 4
                // subcourse, 5 batch, 6 tax, 7 report, 8 sms, 9 slider, 10 member. Every part is
                // split even though only the one matching this group matters. Each part needs at
                // least two comma values, because get(1) below throws IndexOutOfBoundsException
                // otherwise; an empty part splits to a single value.
                List<String> home_per = new ArrayList<>(Arrays.asList(all_per[0].split(",")));
                List<String> enrolment_per = new ArrayList<>(Arrays.asList(all_per[1].split(",")));
                List<String> user_per = new ArrayList<>(Arrays.asList(all_per[2].split(",")));
                List<String> course_per = new ArrayList<>(Arrays.asList(all_per[3].split(",")));
                List<String> sub_course_per = new ArrayList<>(Arrays.asList(all_per[4].split(",")));
                List<String> batch_per = new ArrayList<>(Arrays.asList(all_per[5].split(",")));
                List<String> tax_per = new ArrayList<>(Arrays.asList(all_per[6].split(",")));
                List<String> report_per = new ArrayList<>(Arrays.asList(all_per[7].split(",")));
                List<String> sms_per = new ArrayList<>(Arrays.asList(all_per[8].split(",")));
                List<String> slider_per = new ArrayList<>(Arrays.asList(all_per[9].split(",")));
                List<String> member_per = new ArrayList<>(Arrays.asList(all_per[10].split(",")));
                //home
                if (!home_per.get(1).equals("2") && group.getName().equalsIgnoreCase("home")) {
                    // Index 1 of the module's part decides. Any value except "2", including an
                    // empty one, checks the box, so "x,1" checks the home row and "x,2" leaves it
                    // unchecked. No listener is attached yet, so this call builds nothing; the
                    // block after the module checks does that.
                    holder.checkAll.setChecked(true);
                }
                //enrolment
                if (!enrolment_per.get(1).equals("2") && group.getName().equalsIgnoreCase("enrolment")) {
                    // Group names are compared case-insensitively, so "Enrolment" matches. Names
                    // outside the eleven listed are never pre-checked.
                    holder.checkAll.setChecked(true);
                }
                //user
                if (!user_per.get(1).equals("2") && group.getName().equalsIgnoreCase("user")) {
                    holder.checkAll.setChecked(true);
                }
                //course
                if (!course_per.get(1).equals("2") && group.getName().equalsIgnoreCase("course")) {
                    holder.checkAll.setChecked(true);
                }
                //sub course
                if (!sub_course_per.get(1).equals("2") && group.getName().equalsIgnoreCase("subcourse")) {
                    // Matches only the name "subcourse" with no separator, so a group named "sub
                    // course" or "sub_course" is never pre-checked.
                    holder.checkAll.setChecked(true);
                }
                //batch
                if (!batch_per.get(1).equals("2") && group.getName().equalsIgnoreCase("batch")) {
                    holder.checkAll.setChecked(true);
                }
                //tax
                if (!tax_per.get(1).equals("2") && group.getName().equalsIgnoreCase("tax")) {
                    holder.checkAll.setChecked(true);
                }
                //report
                if (!report_per.get(1).equals("2") && group.getName().equalsIgnoreCase("report")) {
                    holder.checkAll.setChecked(true);
                }
                //sms
                if (!sms_per.get(1).equals("2") && group.getName().equalsIgnoreCase("sms")) {
                    holder.checkAll.setChecked(true);
                }
                //slider
                if (!slider_per.get(1).equals("2") && group.getName().equalsIgnoreCase("slider")) {
                    holder.checkAll.setChecked(true);
                }
                //member
                if (!member_per.get(1).equals("2") && group.getName().equalsIgnoreCase("member")) {
                    holder.checkAll.setChecked(true);
                }

                // Reads back the state chosen above. Each block tests a distinct name, so a row
                // can only be checked by its own module's part. Example: part 7 "a,1" with group
                // "Report" gives a checked box, the hide icon shown and a mode 11 sub adapter.
                if (holder.checkAll.isChecked()) {
                    holder.showIcon.setVisibility(View.GONE);
                    holder.hideIcon.setVisibility(View.VISIBLE);

                    SubPermissionAdapter subAdapter = new SubPermissionAdapter(
                            context,
                            group.getSubPermissions(),
                            11,
                            group.getName(),
                            PermissionAdapter.this,
                            permissionString
                    );
                    holder.subRecyclerView.setAdapter(subAdapter);
                } else {
                    holder.showIcon.setVisibility(View.VISIBLE);
                    holder.hideIcon.setVisibility(View.GONE);

                    // Unchecked rows get a mode 0 sub adapter, the same mode the listener uses on
                    // unchecking.
                    SubPermissionAdapter subAdapter = new SubPermissionAdapter(
                            context,
                            group.getSubPermissions(),
                            0,
                            group.getName(),
                            PermissionAdapter.this,
                            permissionString
                    );
                    holder.subRecyclerView.setAdapter(subAdapter);
                }

                // Attached only after the starting state is set, so setting that state did not
                // fire it. Later toggles use modes 1 and 0, which means mode 11 appears only at
                // bind time.
                holder.checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            holder.showIcon.setVisibility(View.GONE);
                            holder.hideIcon.setVisibility(View.VISIBLE);

                            SubPermissionAdapter subAdapter = new SubPermissionAdapter(
                                    context,
                                    group.getSubPermissions(),
                                    1,
                                    group.getName(),
                                    PermissionAdapter.this,
                                    permissionString
                            );
                            holder.subRecyclerView.setAdapter(subAdapter);
                        } else {
                            holder.showIcon.setVisibility(View.VISIBLE);
                            holder.hideIcon.setVisibility(View.GONE);

                            SubPermissionAdapter subAdapter = new SubPermissionAdapter(
                                    context,
                                    group.getSubPermissions(),
                                    0,
                                    group.getName(),
                                    PermissionAdapter.this,
                                    permissionString
                            );
                            holder.subRecyclerView.setAdapter(subAdapter);
                        }
                    }
                });
            }
        }


    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself. The
        // parent is still passed so the layout's root parameters are applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_permission_add, parent, false);
        return new PermissionViewHolder(view);
    }

    /** Whether the comma-terminated list holds the whole entry id_flag. */
    private static boolean hasEntry(String per, String id, String flag) {
        // The leading comma lets the first entry match like the others, and the stored list must
        // end in a comma for its last entry to match. Example: in "15_1,5_1,", id "5" with flag
        // "1" finds ",5_1,", while id "1" finds nothing, so id 15 is never taken for 5 or 1.
        return ("," + per).contains("," + id + "_" + flag + ",");
    }

    /** The comma-terminated list with the whole entry id_from turned into id_to. */
    private static String flipEntry(String per, String id, String from, String to) {
        // String.replace swaps non-overlapping matches, and substring(1) removes the added comma.
        // Example: "15_1,5_1," with id 5, from 1 to 0, gives "15_1,5_0,".
        return ("," + per).replace("," + id + "_" + from + ",", "," + id + "_" + to + ",").substring(1);
    }

    @Override
    public void onPermissionChanged(String sub_module, String sub_module_id, String sub_module_display, String flag) {
        // Each module keeps its own key in the private "add_permission" preferences file, read
        // with "" as the default. The eleven blocks test distinct names, so at most one runs, and
        // an unknown sub_module changes nothing.
        SharedPreferences sharedPreferences = context.getSharedPreferences("add_permission", Context.MODE_PRIVATE);
        if (sub_module.equalsIgnoreCase("home")) {
            String per = sharedPreferences.getString("home_per", "");
            // Flag "0" empties the whole module list, whatever sub_module_id was passed; any other
            // flag value takes the append path.
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("home_per", "");
                editor.apply();
            } else {
                // An existing id_1 or id_0 entry, matched whole between commas, has its last digit
                // flipped, and a new id_display entry is appended in every case, so each call adds
                // one entry. Starting from "", id 5 with display 1 stores "5_1,".
                if (hasEntry(per, sub_module_id, "1")) {
                    // A second call for id 5 with display 1, after "5_1," is stored, flips that
                    // entry to "5_0," and then appends "5_1,", giving "5_0,5_1,".
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    // Reached only when no id_1 entry exists; matching id_0 entries are raised to
                    // id_1 before the append.
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("home_per", per);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a following call reads the new list.
                editor.apply();
            }
        }
        if (sub_module.equalsIgnoreCase("enrolment")) {
            // The enrolment module is stored under "enrollment_per", spelled with a double l, so
            // anything reading this list must use that key.
            String per = sharedPreferences.getString("enrollment_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("enrollment_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("enrollment_per", per);
                editor.apply();
            }
        }
        if (sub_module.equalsIgnoreCase("user")) {
            String per = sharedPreferences.getString("user_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("user_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("user_per", per);
                editor.apply();
            }
        }
        if (sub_module.equalsIgnoreCase("course")) {
            String per = sharedPreferences.getString("course_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("course_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("course_per", per);
                editor.apply();
            }
        }
        // Matched as "subcourse", the same spelling the bind path checks, and stored under
        // "subcourse_per".
        if (sub_module.equalsIgnoreCase("subcourse")) {
            String per = sharedPreferences.getString("subcourse_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("subcourse_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("subcourse_per", per);
                editor.apply();
            }
        }
        if (sub_module.equalsIgnoreCase("batch")) {
            String per = sharedPreferences.getString("batch_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("batch_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("batch_per", per);
                editor.apply();
            }
        }
        if (sub_module.equalsIgnoreCase("tax")) {
            String per = sharedPreferences.getString("tax_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("tax_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("tax_per", per);
                editor.apply();
            }
        }
        if (sub_module.equalsIgnoreCase("report")) {
            String per = sharedPreferences.getString("report_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("report_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("report_per", per);
                editor.apply();
            }
        }
        if (sub_module.equalsIgnoreCase("sms")) {
            String per = sharedPreferences.getString("sms_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sms_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sms_per", per);
                editor.apply();
            }
        }
        if (sub_module.equalsIgnoreCase("slider")) {
            String per = sharedPreferences.getString("slider_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("slider_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("slider_per", per);
                editor.apply();
            }
        }
        // The member list uses the same clear-or-append steps, under "member_per".
        if (sub_module.equalsIgnoreCase("member")) {
            String per = sharedPreferences.getString("member_per", "");
            if (flag.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("member_per", "");
                editor.apply();
            } else {
                if (hasEntry(per, sub_module_id, "1")) {
                    per = flipEntry(per, sub_module_id, "1", "0");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else if (hasEntry(per, sub_module_id, "0")) {
                    per = flipEntry(per, sub_module_id, "0", "1");
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                } else {
                    per = per + sub_module_id + "_" + sub_module_display + ",";
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("member_per", per);
                editor.apply();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list exactly, so RecyclerView binds positions 0 through size
        // minus 1.
        return groups.size();
    }

    /**
     * Inner rather than static so that its constructor can assign the adapter's context field.
     */
    public class PermissionViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkAll;
        RecyclerView subRecyclerView;
        ImageView showIcon, hideIcon;
        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            // Replaces the adapter-wide context with this row's, so later preference access and
            // sub adapters use the most recently created holder's context.
            context = itemView.getContext();
            showIcon = itemView.findViewById(R.id.show_mem_per);
            hideIcon = itemView.findViewById(R.id.hide_mem_per);
            subRecyclerView = itemView.findViewById(R.id.rv_sub_per);
            checkAll = itemView.findViewById(R.id.all_mem);

            // The layout manager is set once per holder. Binding only swaps adapters, so each
            // nested list keeps this two-column grid.
            GridLayoutManager manager = new GridLayoutManager(context, 2);

            subRecyclerView.setLayoutManager(manager);
        }
    }

}
