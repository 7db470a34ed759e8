/*
 * Shows list dialogs that each set one string preference. Each helper lists names, stores the
 * matching entry of the parallel values array under prefLabel, and preselects the row whose value
 * equals the stored string or defaultValue. showDefaultChoice saves only on OK, keeping the tapped
 * row in a local holder. The other two save on the tap itself, dismiss the dialog, then call the
 * optional ChoiceListener. Both default-choice variants also store the keep checkbox under
 * prefLabel plus "_default", and every write goes through commit.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

public class ChoiceDialogs {

    /**
     * Called with the stored value, not the displayed name, after a tap-saving dialog has
     * committed it.
     */
    public interface ChoiceListener {
        void onChoiceSelected(String selectedValue);
    }

    /**
     * Shared by the dialogs that save on a tap; each OK dialog keeps its own index.
     */
    private static int selectedIndex;

    /**
     * Positions in names are used as indexes into values, so names must not be longer than values.
     * With a null context it returns before touching prefs, names or values.
     */
    public static void showDefaultChoice(final Context context, final SharedPreferences prefs, final String prefLabel, final String[] names, final String[] values, final String defaultValue) {
        if(context == null)
            return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.default_choice_dialog, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.default_choice_dialog_list);
        final CheckBox keepBox = (CheckBox) dialogView.findViewById(R.id.default_choice_dialog_keep);

        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));

        String selection = prefs.getString(prefLabel, defaultValue);
        // Finds the first value equal to the stored string. For example, stored "b" in
        // {"a","b","c"} gives 1, and when nothing matches the loop ends with index equal to
        // values.length.
        int index = 0;
        for (String s : values) {
            if (s.equals(selection))
                break;
            else
                index++;
        }
        listView.setItemChecked(index, true);
        // OK without a tap keeps the preselected value; a tap in another dialog does not change it
        final int[] checkedIndex = {index < values.length ? index : 0};
        keepBox.setChecked(prefs.getBoolean(prefLabel + "_default", false));

        // A tap only records the row and nothing is written until OK. Cancel has no listener, so
        // it closes without saving.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkedIndex[0] = position;
            }
        });

        new AlertDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // checkedIndex[0] is either the clamped preselection or the last tapped
                        // row, so it stays inside values as long as names is no longer than
                        // values.
                        editor.putString(prefLabel, values[checkedIndex[0]]);
                        editor.putBoolean(prefLabel + "_default", keepBox.isChecked());
                        editor.commit();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Has no buttons, so a tap is the only way to save; closing the dialog any other way writes
     * nothing.
     */
    public static void showSingleChoice(final Context context, final SharedPreferences prefs, final String prefLabel, final String[] names, final String[] values, final String defaultValue, final ChoiceListener listener) {
        if(context == null)
            return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.single_choice_dialog, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.single_choice_dialog_list);

        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));

        String selection = prefs.getString(prefLabel, defaultValue);
        int index = 0;
        for (String s : values) {
            if (s.equals(selection))
                break;
            else
                index++;
        }
        listView.setItemChecked(index, true);

        // The dialog is built before the click listener so the listener can capture it and dismiss
        // it after saving.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectedIndex is the shared static field; it is read back within this same click
                // handler.
                selectedIndex = position;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(prefLabel, values[selectedIndex]);
                editor.commit();

                dialog.dismiss();

                // The listener runs after commit and dismiss, so it already sees the new value in
                // prefs.
                if (listener != null) {
                    listener.onChoiceSelected(values[selectedIndex]);
                }
            }
        });

        dialog.show();
    }

    /**
     * Same flow as showSingleChoice plus the keep checkbox. The checkbox state is read at tap
     * time, so it must be set before choosing a row.
     */
    public static void showDefaultChoiceWithListener(final Context context, final SharedPreferences prefs, final String prefLabel, final String[] names, final String[] values, final String defaultValue, final ChoiceListener listener) {
        if(context == null)
            return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.default_choice_dialog, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.default_choice_dialog_list);
        final CheckBox keepBox = (CheckBox) dialogView.findViewById(R.id.default_choice_dialog_keep);

        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));

        String selection = prefs.getString(prefLabel, defaultValue);
        int index = 0;
        for (String s : values) {
            if (s.equals(selection))
                break;
            else
                index++;
        }
        listView.setItemChecked(index, true);
        keepBox.setChecked(prefs.getBoolean(prefLabel + "_default", false));

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(prefLabel, values[selectedIndex]);
                // Stores the checkbox as it stands when the row is tapped, in the same commit as
                // the chosen value.
                editor.putBoolean(prefLabel + "_default", keepBox.isChecked());
                editor.commit();

                dialog.dismiss();

                if (listener != null) {
                    listener.onChoiceSelected(values[selectedIndex]);
                }
            }
        });

        dialog.show();
    }
}
