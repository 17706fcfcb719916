/* Stand-in for the ChipCloud library's ChipCloud (fisk.chipcloud), written for this project: adds one rounded,
 * checkable chip (a CheckedTextView) per label to the given layout. A tap checks the chip and unchecks the others,
 * a second tap unchecks it (the single select mode, the one the project uses), and tells the ChipListener. */
package fisk.chipcloud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one rounded CheckedTextView per label to the layout, indexed in order of addition, and
 * repaints each from the config colours on every change. A tap on a checked chip unchecks it;
 * otherwise other checked chips are unchecked first (userClick false), then the tapped one is
 * checked, each change reported to any listener.
 */
public class ChipCloud {
    public enum SelectMode { single }
    private final Context context;
    private final ViewGroup layout;
    private final ChipCloudConfig config;
    private final List<CheckedTextView> chips = new ArrayList<>();
    private ChipListener listener;

    public ChipCloud(Context context, ViewGroup layout, ChipCloudConfig config) {
        this.context = context; this.layout = layout; this.config = config;
    }

    public void setListener(ChipListener listener) { this.listener = listener; }

    public void addChips(List<?> labels) {
        for (Object label : labels) addChip(label);
    }

    private void addChip(Object label) {
        float dp = context.getResources().getDisplayMetrics().density;
        CheckedTextView chip = new CheckedTextView(context);
        chip.setText(String.valueOf(label));
        chip.setGravity(Gravity.CENTER);
        chip.setMinHeight((int) (32 * dp));
        int h = (int) ((config.useInsetPadding ? 16 : 12) * dp), v = (int) (6 * dp);
        chip.setPadding(h, v, h, v);
        final int index = chips.size();
        chips.add(chip);
        paint(chip);
        chip.setOnClickListener(view -> tapped(index));
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int m = (int) (4 * dp);
        lp.setMargins(m, m, m, m);
        layout.addView(chip, lp);
    }

    private void tapped(int index) {
        if (chips.get(index).isChecked()) {
            set(index, false, true);
            return;
        }
        for (int i = 0; i < chips.size(); i++) {
            if (i != index && chips.get(i).isChecked()) set(i, false, false);
        }
        set(index, true, true);
    }

    private void set(int index, boolean checked, boolean userClick) {
        CheckedTextView chip = chips.get(index);
        chip.setChecked(checked);
        paint(chip);
        if (listener != null) listener.chipCheckedChange(index, checked, userClick);
    }

    private void paint(CheckedTextView chip) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(16 * context.getResources().getDisplayMetrics().density);
        background.setColor(chip.isChecked() ? config.checkedChipColor : config.uncheckedChipColor);
        chip.setBackground(background);
        chip.setTextColor(chip.isChecked() ? config.checkedTextColor : config.uncheckedTextColor);
    }
}
