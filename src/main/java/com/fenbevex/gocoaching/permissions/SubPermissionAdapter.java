/*
 * Drives a RecyclerView of check boxes, one per SubItem, for a single named module. Each row's
 * checked state and visibility come from the constructor's flag and an encoded permission string.
 * Every bind formats the item's label and works out the box state. It then reports that state
 * through PermissionCallback, so the receiver hears about shown rows without any user action. The
 * box's change listener is detached while the state is set and attached again at the end, so the
 * second reporting path carries only later toggles. The items, flag, module and permission string
 * are set in the constructor and read by every bind.
 */
package com.fenbevex.gocoaching.permissions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubPermissionAdapter extends RecyclerView.Adapter<SubPermissionAdapter.ItemViewHolder> {
    /**
     * Holds the single check box of an item_sub_per row. Its constructor also fills the adapter's
     * context field from the row view, which is the only place in this class that assigns it.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox ch_sub_head;

        public ItemViewHolder(View view) {
            super(view);
            context = view.getContext();
            ch_sub_head = view.findViewById(R.id.ch_sub_head);
        }
    }

    /**
     * Supplies one row per entry. It must be non-null, because getItemCount and every bind read it
     * directly.
     */
    private List<SubItem> items;
    private Context context;
    /**
     * A value of 0 hides and unchecks every row, and 11 reads each row from the permission string.
     * Any other value checks and shows every row. With an empty permission string, every nonzero
     * value checks and shows every row.
     */
    private int flag;
    /**
     * Chooses which '~' section of the permission string the rows read, compared
     * case-insensitively against fixed names. It is passed back unchanged in every callback.
     */
    private String module;
    /**
     * An empty string means no stored permissions; otherwise eleven '~'-separated sections are
     * expected. It must not be null, since each bind calls equals on it.
     */
    private String permissions;

    /**
     * Keeps the list and strings by reference, as given. The context argument is not stored here.
     */
    SubPermissionAdapter(Context context, List<SubItem> items, int flag, String module, PermissionCallback listener, String permissions) {
        this.items = items;
        this.flag = flag;
        this.module = module;
        this.listener = listener;
        this.permissions = permissions;
    }
    /**
     * Builds the display text. The first underscore becomes a space. Then each ASCII letter that
     * starts a word (at index 0 or right after a space) is upper-cased, and every other ASCII
     * letter is lower-cased. Example: "add_new_USER" becomes "add new_USER" and then "Add
     * New_user", because later underscores are not word breaks. A null label throws at
     * replaceFirst.
     */
    private String formatLabel(String input) {
        input = input.replaceFirst("_", " ");
        char[] stringArray = input.toCharArray();
        for (int i = 0; i < input.length(); i++) {
            // The i == 0 test comes first, so stringArray[i - 1] is read only from index 1 on. A
            // leading space fails the second clause's first half before i - 1 is evaluated.
            if ((i == 0 && stringArray[i] != ' ')
                    || (stringArray[i] != ' ' && stringArray[i - 1] == ' ')) {

                // Shifting by the distance between 'a' and 'A' touches only a to z, so digits,
                // punctuation and non-ASCII letters pass through unchanged.
                if (stringArray[i] >= 'a' && stringArray[i] <= 'z') {
                    stringArray[i] = (char) (stringArray[i] - 'a' + 'A');
                }
            } else {
                // Letters inside a word, including those after an underscore or hyphen, are forced
                // to lower case here.
                if (stringArray[i] >= 'A' && stringArray[i] <= 'Z')
                    stringArray[i] = (char) (stringArray[i] + 'a'
                            - 'A');
            }
        }

        return new String(stringArray);
    }
    /**
     * May be null; every report checks it first.
     */
    private PermissionCallback listener;

    /**
     * Receives the module, the raw unformatted label, a status of "1" or "0", and a rightId. The
     * rightId matches the status on the empty-permission, flag 0 and fallback paths, and is empty
     * for flag 11 rows and user toggles.
     */
    public interface PermissionCallback {
        void onPermissionChanged(String module, String perName, String status, String rightId);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final SubItem item = items.get(position);
        // Only the box text uses the formatted label; every callback passes item.getLabel()
        // unchanged.
        String labels = formatLabel(item.getLabel());
        holder.ch_sub_head.setText(labels);
        // Detached before any setChecked call, because a recycled holder still carries the
        // listener built for its previous item. Otherwise, setting the new state would report the
        // old item's label.
        holder.ch_sub_head.setOnCheckedChangeListener(null);

        // With no stored permissions, the flag alone decides the row. Flag 0 hides and unchecks
        // it, reporting "0"/"0"; any other flag shows and checks it, reporting "1"/"1".
        if (permissions.equals("")){
            if (flag == 0) {
                holder.ch_sub_head.setChecked(false);
                holder.ch_sub_head.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPermissionChanged(module, item.getLabel(), "0", "0");
                }
            } else {
                holder.ch_sub_head.setChecked(true);
                holder.ch_sub_head.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onPermissionChanged(module, item.getLabel(), "1", "1");
                }
            }
        }
        else{
            // Eleven module sections separated by '~', each a comma-separated list of flags
            String[] slashSplit = permissions.split("~");
            // Any other section count skips all state setting and reporting, so the box keeps the
            // checked state and visibility it had before this bind.
            if (slashSplit.length == 11) {
                // Each section is split on commas. String.split drops trailing empty entries, so
                // "1,1,," yields only two elements.
                List<String> home = new ArrayList<>(Arrays.asList(slashSplit[0].split(",")));
                List<String> enrolment = new ArrayList<>(Arrays.asList(slashSplit[1].split(",")));
                List<String> user = new ArrayList<>(Arrays.asList(slashSplit[2].split(",")));
                List<String> course = new ArrayList<>(Arrays.asList(slashSplit[3].split(",")));
                List<String> subcourse = new ArrayList<>(Arrays.asList(slashSplit[4].split(",")));
                List<String> batch = new ArrayList<>(Arrays.asList(slashSplit[5].split(",")));
                List<String> tax = new ArrayList<>(Arrays.asList(slashSplit[6].split(",")));
                List<String> report = new ArrayList<>(Arrays.asList(slashSplit[7].split(",")));
                List<String> sms = new ArrayList<>(Arrays.asList(slashSplit[8].split(",")));
                List<String> slider = new ArrayList<>(Arrays.asList(slashSplit[9].split(",")));
                List<String> member = new ArrayList<>(Arrays.asList(slashSplit[10].split(",")));
                // Same as the empty-permission case: every row is hidden, unchecked and reported
                // as "0"/"0".
                if (flag == 0) {
                    holder.ch_sub_head.setChecked(false);
                    holder.ch_sub_head.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onPermissionChanged(module, item.getLabel(), "0", "0");
                    }
                } else if (flag == 11) {
                    // "home" reads section 0, and the blocks below repeat the same rule for
                    // sections 1 to 10. Although they are separate ifs, the names all differ, so
                    // at most one block runs. A module that matches none leaves the box state
                    // untouched.
                    if (module.equalsIgnoreCase("home")) {
                        int nextval = position + 1;

                        // A hidden row reports nothing, unlike the flag 0 path, which reports "0".
                        if (home.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            // A "1" checks the row, and any other value, including "2" at a later
                            // index, unchecks it.
                            if (home.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same rule on section 1. Visibility is set before the check here, which has
                    // no effect on the result because the change listener is detached.
                    if (module.equalsIgnoreCase("enrolment")) {
                        int nextval = position + 1;

                        if (enrolment.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);

                        } else {
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                            if (enrolment.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            }
                            else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                        }

                    }

                    // Same rule on section 2.
                    if (module.equalsIgnoreCase("user")) {
                        int nextval = position + 1;

                        if (user.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            if (user.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same rule on section 3.
                    if (module.equalsIgnoreCase("course")) {
                        int nextval = position + 1;

                        if (course.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            if (course.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same rule on section 4.
                    if (module.equalsIgnoreCase("subcourse")) {
                        int nextval = position + 1;

                        if (subcourse.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            if (subcourse.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }

                    }

                    // Same rule on section 5.
                    if (module.equalsIgnoreCase("batch")) {
                        int nextval = position + 1;

                        if (batch.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            if (batch.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same rule on section 6.
                    if (module.equalsIgnoreCase("tax")) {
                        int nextval = position + 1;

                        if (tax.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            if (tax.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same rule on section 7.
                    if (module.equalsIgnoreCase("report")) {
                        int nextval = position + 1;

                        if (report.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            if (report.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }
                    }
                    // Same rule on section 8.
                    if (module.equalsIgnoreCase("sms")) {
                        int nextval = position + 1;

                        if (sms.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            if (sms.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same rule on section 9.
                    if (module.equalsIgnoreCase("slider")) {
                        int nextval = position + 1;

                        if (slider.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            if (slider.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same rule on section 10, the last section.
                    if (module.equalsIgnoreCase("member")) {
                        int nextval = position + 1;

                        if (member.get(1).equals("2")) {
                            holder.ch_sub_head.setChecked(false);
                            holder.ch_sub_head.setVisibility(View.GONE);
                        } else {
                            if (member.get(nextval).equals("1")) {
                                holder.ch_sub_head.setChecked(true);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "1", "");
                                }
                            } else {
                                holder.ch_sub_head.setChecked(false);
                                if (listener != null) {
                                    listener.onPermissionChanged(module, item.getLabel(), "0", "");
                                }
                            }
                            holder.ch_sub_head.setVisibility(View.VISIBLE);
                        }


                    }
                } else {
                    // Any flag other than 0 or 11 ignores the sections: every row is shown and
                    // checked and reports "1"/"1".
                    holder.ch_sub_head.setChecked(true);
                    holder.ch_sub_head.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onPermissionChanged(module, item.getLabel(), "1", "1");
                    }
                }
            }
        }

        // Attached last, so only later changes report through it. It captures this bind's item,
        // which is why it is replaced on every bind instead of once per holder.
        holder.ch_sub_head.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // User toggles always send an empty rightId, like the flag 11 row reports, and a
                // status of "1" or "0" that follows the new checked state.
                if (isChecked) {
                    if (listener != null) {
                        listener.onPermissionChanged(module, item.getLabel(), "1", "");
                    }
                } else {
                    if (listener != null) {
                        listener.onPermissionChanged(module, item.getLabel(), "0", "");
                    }
                }
            }
        });
    }

    @Override
    public SubPermissionAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Passing the parent lets the layout's parameters resolve, and attachToRoot is false
        // because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_per, parent, false);
        return new SubPermissionAdapter.ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count follows the items alone, not the length of any permission section.
        return items.size();
    }

}
